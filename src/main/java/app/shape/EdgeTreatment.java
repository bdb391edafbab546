package app.shape;

/** The form of an edge; the base one is a straight line. */
public class EdgeTreatment {

    public void getEdgePath(float length, float center, float interpolation, ShapePath shapePath) {
        shapePath.lineTo(length, 0f);
    }

    public boolean requiresIntersection() {
        return false;
    }
}
