package app.shape;

import android.graphics.Matrix;
import android.graphics.Path;

/** A straight line from the current point to (x, y). */
public final class PointOp extends PathSegment {
    public float x;
    public float y;

    @Override
    public void transformPath(Matrix matrix, Path path) {
        matrix.invert(inverse);

        path.transform(inverse);
        path.lineTo(x, y);
        path.transform(matrix);
    }
}
