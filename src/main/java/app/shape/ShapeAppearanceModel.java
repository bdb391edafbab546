/*
 * Holds the four corner treatments, four corner sizes and four edge treatments of a shape in
 * public, replaceable fields. The constructor fills every field with a new base object, so a fresh
 * model describes a plain rectangle with sharp corners and straight edges until callers swap in
 * other treatments or sizes.
 */
package app.shape;

import corner.CornerTreatment;

/** The corner and edge treatments and corner sizes of a shape. */
public final class ShapeAppearanceModel {
    public CornerTreatment topLeftCorner;
    public CornerTreatment topRightCorner;
    public CornerTreatment bottomRightCorner;
    public CornerTreatment bottomLeftCorner;

    public CornerSize topLeftCornerSize;
    public CornerSize topRightCornerSize;
    public CornerSize bottomRightCornerSize;
    public CornerSize bottomLeftCornerSize;

    public EdgeTreatment topEdge;
    public EdgeTreatment rightEdge;
    public EdgeTreatment bottomEdge;
    public EdgeTreatment leftEdge;

    public ShapeAppearanceModel() {
        topLeftCorner = new CornerTreatment();
        topRightCorner = new CornerTreatment();
        bottomRightCorner = new CornerTreatment();
        bottomLeftCorner = new CornerTreatment();

        // A size of 0 makes calculateSize return 0 for any bounds, so the base corner's cut, size
        // times interpolation, is also 0.
        topLeftCornerSize = new CornerSize(0f);
        topRightCornerSize = new CornerSize(0f);
        bottomRightCornerSize = new CornerSize(0f);
        bottomLeftCornerSize = new CornerSize(0f);

        topEdge = new EdgeTreatment();
        rightEdge = new EdgeTreatment();
        bottomEdge = new EdgeTreatment();
        leftEdge = new EdgeTreatment();
    }
}
