package app.shape;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;

/**
 * Eigentliches finale Stück -> Bogen
 */
public final class ArcShape extends PathSegment {
    //gemeinsames Rechteck für alle Bögen
    public static final RectF arcBounds = new RectF();

    public float startAngle;
    public float sweepAngle;
    public float left;
    public float top;
    public float right;
    public float bottom;

    /**
     * Konstruktor – definiert das Rechteck für den Bogen.
     */
    public ArcShape(float left, float top, float right, float bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    /**
     * Transformiert den Bogen durch Einfügen in den Zielpfad.
     */
    @Override
    public final void transformPath(Matrix matrix, Path path) {
        matrix.invert(inverse);

        path.transform(inverse);
        arcBounds.set(left, top, right, bottom);
        path.arcTo(arcBounds, startAngle, sweepAngle, false);
        path.transform(matrix);
    }
}
