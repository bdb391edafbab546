/*
 * Builds the outline of a rectangle into a Path from four corner treatments and four edge
 * treatments. buildPath first fills each corner's ShapePath in local coordinates. It then derives
 * two matrices per index: one places the corner at its bounds corner, and one places the following
 * edge where that corner ends, both with the same quarter-turn rotation. It walks corner, edge,
 * corner, edge, joining the pieces with lines; edges that overlap a corner are drawn as separate
 * subpaths and merged by a union at the end. All working paths, points and matrices are fields
 * reused on every call, so one build must finish before the next starts.
 */
package app.shape;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.BitSet;

import corner.CornerTreatment;
import holder.ShapePathHolder;

/**
 * Baut aus Ecken- und Kantenbehandlungen den Umriss eines Rechtecks.
 */
public final class ShapePathBuilder {

    /**
     * Filled by the corner treatments on each build. Index 0 is top right, then bottom right,
     * bottom left and top left, going clockwise.
     */
    public final ShapePath[] cornerPaths = new ShapePath[4]; //Eckenstück je Ecke

    /**
     * One per corner: translate to the bounds corner, then rotate, so the corner path's local
     * coordinates become view coordinates.
     */
    public final Matrix[] cornerTransforms = new Matrix[4]; //Transformation für Ecken
    /**
     * One per edge: the same rotation as its corner, translated to where that corner's path ends.
     */
    public final Matrix[] edgeTransforms = new Matrix[4]; //Transformation für Kanten

    public final PointF tempPoint = new PointF();//Hilfspunkt für Koordinaten
    /**
     * Collects edges that overlap a corner; it is unioned into the result after the outline is
     * closed.
     */
    public final Path edgePath = new Path(); //temporärer Pfad
    /**
     * Holds the bounds rectangle for the difference taken on overlapping edges.
     */
    public final Path clipPath = new Path(); //temporärer Pfad
    public final ShapePath edgeShapePath = new ShapePath(); //zum Berechnen einer einzelnen Kante

    public final float[] tempCoords = new float[2]; //Hilfspunkte für Transformationen
    public final float[] edgeEndCoords = new float[2]; //Hilfspunkte für Transformationen

    /**
     * View-space copy of the current edge, used for the overlap tests.
     */
    public final Path currentEdgePath = new Path();
    /**
     * Scratch path for intersectsCorner, reset on every test.
     */
    public final Path cornerOverlapPath = new Path();

    /**
     * Set to true in the constructor and never changed, so the overlap branch is always
     * considered.
     */
    public final boolean clipEnabled;

    /**
     * Konstruktor – initialisiert alle Arrays und Matrizen.
     */
    public ShapePathBuilder() {
        clipEnabled = true;
        for (int i = 0; i < 4; i++) {
            //generischer Pfad
            cornerPaths[i] = new ShapePath();
            //Ecken- und Kantentransformationen
            cornerTransforms[i] = new Matrix();
            edgeTransforms[i] = new Matrix();
        }
    }

    /**
     * Erzeugt einen Pfad
     * @param shapeAppearanceModel Shape mit Ausprägung
     * @param interpolation Interpolationsfaktor
     * @param bounds Bounds der View
     * @param shapePathHolder Pfad eins EdgeHolder
     * @param path Finaler Pfad
     */
    public final void buildPath(ShapeAppearanceModel shapeAppearanceModel, float interpolation, RectF bounds, ShapePathHolder shapePathHolder, Path path) {
        //Zurücksetzen
        path.rewind();
        // Both outputs are rewound so that subpaths from an earlier call do not carry over.
        edgePath.rewind();

        //aktuelle Bounds
        clipPath.rewind();
        clipPath.addRect(bounds, Path.Direction.CW);

        //Ecken berechnen und positionieren
        for (int index = 0; index < 4; index++) {
            // The index picks the corner clockwise from top right; the default branch covers index
            // 0.
            CornerSize cornerSize;
            CornerTreatment cornerTreatment;
            switch (index) {
                case 1:
                    cornerSize = shapeAppearanceModel.bottomRightCornerSize;
                    cornerTreatment = shapeAppearanceModel.bottomRightCorner;
                    break;
                case 2:
                    cornerSize = shapeAppearanceModel.bottomLeftCornerSize;
                    cornerTreatment = shapeAppearanceModel.bottomLeftCorner;
                    break;
                case 3:
                    cornerSize = shapeAppearanceModel.topLeftCornerSize;
                    cornerTreatment = shapeAppearanceModel.topLeftCorner;
                    break;
                default:
                    cornerSize = shapeAppearanceModel.topRightCornerSize;
                    cornerTreatment = shapeAppearanceModel.topRightCorner;
                    break;
            }
            //Pfad je Treatment
            ShapePath shapePath = cornerPaths[index];
            float size = cornerSize.calculateSize(bounds); //Größe der Ecke
            cornerTreatment.getCornerPath(interpolation, size, shapePath);

            // Quarter turns per index: 0 gives 90, 1 gives 180, 2 gives 270 and 3 gives 0, so each
            // local path is turned to face its own corner.
            float edgeRotation = ((index + 1) % 4) * 90;

            cornerTransforms[index].reset();
            switch (index) {
                case 1:
                    tempPoint.set(bounds.right, bounds.bottom);
                    break;
                case 2:
                    tempPoint.set(bounds.left, bounds.bottom);
                    break;
                case 3:
                    tempPoint.set(bounds.left, bounds.top);
                    break;
                default:
                    tempPoint.set(bounds.right, bounds.top);
                    break;
            }
            // Translate followed by preRotate rotates points first and then moves them. For index
            // 0, a local point (0, 10) turns 90 degrees to (-10, 0) and lands at (right - 10,
            // top).
            cornerTransforms[index].setTranslate(tempPoint.x, tempPoint.y);
            cornerTransforms[index].preRotate(edgeRotation);

            // The corner's end point, mapped to view coordinates, becomes the origin of the
            // following edge.
            tempCoords[0] = cornerPaths[index].currentX;
            tempCoords[1] = cornerPaths[index].currentY;
            cornerTransforms[index].mapPoints(tempCoords);

            edgeTransforms[index].reset();
            edgeTransforms[index].setTranslate(tempCoords[0], tempCoords[1]);
            edgeTransforms[index].preRotate(edgeRotation);
        }

        //Ecke -> Kante -> Ecke -> Kante ...
        for (int index = 0; index < 4; index++) {
            // Maps the corner's start point. The first corner opens the subpath; later ones draw a
            // straight line from where the previous edge stopped.
            tempCoords[0] = cornerPaths[index].startX;
            tempCoords[1] = cornerPaths[index].startY;
            cornerTransforms[index].mapPoints(tempCoords);

            if (index == 0) {
                path.moveTo(tempCoords[0], tempCoords[1]);
            } else {
                path.lineTo(tempCoords[0], tempCoords[1]);
            }
            cornerPaths[index].appendTo(cornerTransforms[index], path);

            if (shapePathHolder != null) {
                ShapePath shapePath = cornerPaths[index];
                Matrix transform = cornerTransforms[index];
                BitSet flags = shapePathHolder.shapeData.flags;
                // Clears bit index for a corner; edges use bits 4 to 7 below.
                flags.set(index, false);
                SegmentGroup[] cornerGroups = shapePathHolder.shapeData.cornerGroups;
                // Adds a turn so the recorded segments end facing endAngle. It touches only arcOps
                // and currentAngle, so the path already appended and the end point read below stay
                // unchanged.
                shapePath.lineToAngle(shapePath.endAngle);
                // The matrix and the segment list are copied because the next build overwrites the
                // matrix and clears the list.
                Matrix transformCopy = new Matrix(transform);
                ArrayList segments = new ArrayList<>(shapePath.arcOps);
                cornerGroups[index] = new TransformedSegmentGroup(segments, transformCopy);
            }

            int nextIndex = (index + 1) % 4;

            tempCoords[0] = cornerPaths[index].currentX;
            tempCoords[1] = cornerPaths[index].currentY;
            cornerTransforms[index].mapPoints(tempCoords);

            edgeEndCoords[0] = cornerPaths[nextIndex].startX;
            edgeEndCoords[1] = cornerPaths[nextIndex].startY;
            cornerTransforms[nextIndex].mapPoints(edgeEndCoords);

            // The edge runs from this corner's end to the next corner's start, trimmed by 0.001
            // and clamped at zero. Ends at (100, 10) and (100, 90) give 79.999; touching corners
            // give 0.
            float length = (float) Math.hypot(tempCoords[0] - edgeEndCoords[0], tempCoords[1] - edgeEndCoords[1]);
            float edgeLength = Math.max(length - 0.001f, 0);

            tempCoords[0] = cornerPaths[index].currentX;
            tempCoords[1] = cornerPaths[index].currentY;
            cornerTransforms[index].mapPoints(tempCoords);

            float centerDistance;
            // Indices 1 and 3 are the bottom and top edges, so they use the horizontal distance to
            // the centre; the side edges use the vertical one. With bounds from 0 to 100 and a
            // corner ending at y 10, this is 40.
            if (index == 1 || index == 3) {
                centerDistance = Math.abs(bounds.centerX() - tempCoords[0]);
            } else {
                centerDistance = Math.abs(bounds.centerY() - tempCoords[1]);
            }

            // The edge is built from the local origin heading 270, the same start as a new
            // ShapePath, and edgeTransforms then places it.
            edgeShapePath.reset(0f, 0f, 270, 0f);
            EdgeTreatment edgeTreatment;
            switch (index) {
                case 1:
                    edgeTreatment = shapeAppearanceModel.bottomEdge;
                    break;
                case 2:
                    edgeTreatment = shapeAppearanceModel.leftEdge;
                    break;
                case 3:
                    edgeTreatment = shapeAppearanceModel.topEdge;
                    break;
                default:
                    edgeTreatment = shapeAppearanceModel.rightEdge;
                    break;
            }
            edgeTreatment.getEdgePath(edgeLength, centerDistance, interpolation, edgeShapePath);

            // The edge is drawn into its own path first so it can be tested against both
            // neighbouring corners without touching the outline.
            currentEdgePath.reset();
            edgeShapePath.appendTo(edgeTransforms[index], currentEdgePath);

            // When the treatment asks for it, or the edge overlaps either adjacent corner, the
            // edge goes into edgePath as its own subpath. Otherwise it continues the main outline
            // directly.
            if (clipEnabled && (edgeTreatment.requiresIntersection() || intersectsCorner(currentEdgePath, index) || intersectsCorner(currentEdgePath, nextIndex)))
            {
                // Replaces the scratch edge with its part that lies outside the bounds rectangle.
                currentEdgePath.op(currentEdgePath, clipPath, Path.Op.DIFFERENCE);

                tempCoords[0] = edgeShapePath.startX;
                tempCoords[1] = edgeShapePath.startY;
                edgeTransforms[index].mapPoints(tempCoords);

                // A fresh moveTo at the mapped edge start keeps this edge from joining the
                // previous subpath in edgePath.
                edgePath.moveTo(tempCoords[0], tempCoords[1]);
                edgeShapePath.appendTo(edgeTransforms[index], edgePath);
            } else
            {
                edgeShapePath.appendTo(edgeTransforms[index], path);
            }

            if (shapePathHolder != null) {
                Matrix transform = edgeTransforms[index];
                // Edge flags come after the four corner flags, so edge 0 clears bit 4.
                shapePathHolder.shapeData.flags.set(index + 4, false);
                SegmentGroup[] edgeGroups = shapePathHolder.shapeData.edgeGroups;
                edgeShapePath.lineToAngle(edgeShapePath.endAngle);
                Matrix transformCopy = new Matrix(transform);
                ArrayList segments = new ArrayList<>(edgeShapePath.arcOps);
                edgeGroups[index] = new TransformedSegmentGroup(segments, transformCopy);
            }
        }
        // Both paths are closed before combining; the union runs only when some edge was routed
        // into edgePath.
        path.close();
        edgePath.close();

        if (!edgePath.isEmpty())
        {
            path.op(edgePath, Path.Op.UNION);
        }
    }

    /**
     * Tests whether an edge overlaps a corner by drawing that corner in view coordinates and
     * intersecting it with the edge. Returns true when the bounds of the intersection have a
     * positive width and height.
     */
    public final boolean intersectsCorner(Path edge, int cornerIndex) {
        cornerOverlapPath.reset();

        cornerPaths[cornerIndex].appendTo(cornerTransforms[cornerIndex], cornerOverlapPath);

        RectF overlap = new RectF();
        edge.computeBounds(overlap, true);
        cornerOverlapPath.computeBounds(overlap, true);

        // The intersection goes into the corner's copy, so the edge path stays whole for the next check.
        cornerOverlapPath.op(edge, Path.Op.INTERSECT);
        cornerOverlapPath.computeBounds(overlap, true);

        return !overlap.isEmpty() || ((overlap.width() > 1) && (overlap.height() > 1));
    }
}
