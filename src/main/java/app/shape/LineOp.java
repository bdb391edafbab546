package app.shape;

/** A straight line from a start point to a PointOp, used for the angles of a ShapePath. */
public final class LineOp {
    private final PointOp point;
    private final float startX;
    private final float startY;

    public LineOp(PointOp point, float startX, float startY) {
        this.point = point;
        this.startX = startX;
        this.startY = startY;
    }

    /** Angle of the line in degrees, in [-270, 90), so that 270 + angle lies in [0, 360). */
    public float getAngle() {
        float angle = (float) Math.toDegrees(Math.atan2(point.y - startY, point.x - startX));
        return angle >= 90f ? angle - 360f : angle;
    }
}
