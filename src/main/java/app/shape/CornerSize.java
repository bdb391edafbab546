package app.shape;

import android.graphics.RectF;

/** The size of a corner; the base one is a fixed size. */
public class CornerSize {
    private final float size;

    public CornerSize(float size) {
        this.size = size;
    }

    public float calculateSize(RectF bounds) {
        return size;
    }
}
