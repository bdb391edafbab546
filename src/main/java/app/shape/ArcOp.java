package app.shape;

/** An arc of a ShapePath, used for the angles of a ShapePath. */
public final class ArcOp {
    private final ArcShape arc;

    public ArcOp(ArcShape arc) {
        this.arc = arc;
    }
}
