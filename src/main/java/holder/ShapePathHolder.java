package holder;

import app.shape.ShapeData;

/** Receives the segment groups of a shape built by ShapePathBuilder. */
public class ShapePathHolder {
    public final ShapeData shapeData = new ShapeData();
}
