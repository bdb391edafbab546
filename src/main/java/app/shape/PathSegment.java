package app.shape;

import android.graphics.Matrix;
import android.graphics.Path;

/** A piece of a shape path that can append itself to a Path under a transform. */
public abstract class PathSegment {
    protected final Matrix inverse = new Matrix();

    public abstract void transformPath(Matrix matrix, Path path);
}
