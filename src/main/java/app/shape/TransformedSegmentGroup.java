package app.shape;

import android.graphics.Matrix;

import java.util.ArrayList;

/** A group of segments together with the transform that places them on the shape. */
public final class TransformedSegmentGroup extends SegmentGroup {
    private final ArrayList segments;
    private final Matrix transform;

    public TransformedSegmentGroup(ArrayList segments, Matrix transform) {
        this.segments = segments;
        this.transform = transform;
    }
}
