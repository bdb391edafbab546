package corner;

import app.shape.ShapePath;

/** The form of a corner; the base one is a sharp corner. */
public class CornerTreatment {

    public void getCornerPath(float interpolation, float size, ShapePath shapePath) {
        float cut = size * interpolation;
        shapePath.reset(0f, cut, 180f, 90f);
        shapePath.lineTo(0f, 0f);
        shapePath.lineTo(cut, 0f);
    }
}
