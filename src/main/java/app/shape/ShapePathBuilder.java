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

    public final ShapePath[] shapePaths = new ShapePath[4]; //Eckenstück je Ecke

    public final Matrix[] edgeTransforms = new Matrix[4]; //Transformation für Ecken
    public final Matrix[] cornerTransforms = new Matrix[4]; //Transformation für Kanten

    public final PointF tempPoint = new PointF();//Hilfspunkt für Koordinaten
    public final Path edgePath = new Path(); //temporärer Pfad
    public final Path clipPath = new Path(); //temporärer Pfad
    public final ShapePath tempShapePath = new ShapePath(); //zum Berechnen einer einzelnen Kante

    public final float[] tempCoords = new float[2]; //Hilfspunkte für Transformationen
    public final float[] edgeEndCoords = new float[2]; //Hilfspunkte für Transformationen

    public final Path cornerPathTemp = new Path();
    public final Path edgeTempPath = new Path();

    public final boolean clipEnabled;

    /**
     * Konstruktor – initialisiert alle Arrays und Matrizen.
     */
    public ShapePathBuilder() {
        clipEnabled = true;
        for (int i = 0; i < 4; i++) {
            //generischer Pfad
            shapePaths[i] = new ShapePath();
            //Ecken- und Kantentransformationen
            edgeTransforms[i] = new Matrix();
            cornerTransforms[i] = new Matrix();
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
        edgePath.rewind();

        //aktuelle Bounds
        clipPath.rewind();
        clipPath.addRect(bounds, Path.Direction.CW);

        //Ecken berechnen und positionieren
        for (int index = 0; index < 4; index++) {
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
            ShapePath shapePath = shapePaths[index];
            float angle = cornerSize.calculateSize(bounds); //Größe der Ecke
            cornerTreatment.getCornerPath(interpolation, angle, shapePath);

            float edgeRotation = ((index + 1) % 4) * 90;

            edgeTransforms[index].reset();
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
            edgeTransforms[index].setTranslate(tempPoint.x, tempPoint.y);
            edgeTransforms[index].preRotate(edgeRotation);

            tempCoords[0] = shapePaths[index].currentX;
            tempCoords[1] = shapePaths[index].currentY;
            edgeTransforms[index].mapPoints(tempCoords);

            cornerTransforms[index].reset();
            cornerTransforms[index].setTranslate(tempCoords[0], tempCoords[1]);
            cornerTransforms[index].preRotate(edgeRotation);
        }

        //Ecke -> Kante -> Ecke -> Kante ...
        for (int index = 0; index < 4; index++) {
            tempCoords[0] = shapePaths[index].startX;
            tempCoords[1] = shapePaths[index].startY;
            edgeTransforms[index].mapPoints(tempCoords);

            if (index == 0) {
                path.moveTo(tempCoords[0], tempCoords[1]);
            } else {
                path.lineTo(tempCoords[0], tempCoords[1]);
            }
            shapePaths[index].appendTo(edgeTransforms[index], path);

            if (shapePathHolder != null) {
                ShapePath shapePath = shapePaths[index];
                Matrix transform = edgeTransforms[index];
                BitSet flags = ((ShapeData) shapePathHolder.shapeData).flags;
                flags.set(index, false);
                SegmentGroup[] edgeGroups = ((ShapeData) shapePathHolder.shapeData).edgeGroups;
                shapePath.lineToAngle(shapePath.endAngle);
                Matrix transformCopy = new Matrix(transform);
                ArrayList segments = new ArrayList<>(shapePath.arcOps);
                edgeGroups[index] = new TransformedSegmentGroup(segments, transformCopy);
            }

            int nextIndex = (index + 1) % 4;

            tempCoords[0] = shapePaths[index].currentX;
            tempCoords[1] = shapePaths[index].currentY;
            edgeTransforms[index].mapPoints(tempCoords);

            edgeEndCoords[0] = shapePaths[nextIndex].startX;
            edgeEndCoords[1] = shapePaths[nextIndex].startY;
            edgeTransforms[nextIndex].mapPoints(edgeEndCoords);

            float length = (float) Math.hypot(tempCoords[0] - edgeEndCoords[0], tempCoords[1] - edgeEndCoords[1]);
            float edgeLength = Math.max(length - 0.001f, 0);

            tempCoords[0] = shapePaths[index].currentX;
            tempCoords[1] = shapePaths[index].currentY;
            edgeTransforms[index].mapPoints(tempCoords);

            float centerDistance;
            if (index == 1 || index == 3) {
                centerDistance = Math.abs(bounds.centerX() - tempCoords[0]);
            } else {
                centerDistance = Math.abs(bounds.centerY() - tempCoords[1]);
            }

            tempShapePath.reset(0f, 0f, 270, 0f);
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
            edgeTreatment.getEdgePath(edgeLength, centerDistance, interpolation, tempShapePath);

            cornerPathTemp.reset();
            tempShapePath.appendTo(cornerTransforms[index], cornerPathTemp);

            if (clipEnabled && (edgeTreatment.requiresIntersection() || intersectsEdge(cornerPathTemp, index) || intersectsEdge(cornerPathTemp, nextIndex)))
            {
                cornerPathTemp.op(cornerPathTemp, clipPath, Path.Op.DIFFERENCE);

                tempCoords[0] = tempShapePath.startX;
                tempCoords[1] = tempShapePath.startY;
                cornerTransforms[index].mapPoints(tempCoords);

                edgePath.moveTo(tempCoords[0], tempCoords[1]);
                tempShapePath.appendTo(cornerTransforms[index], edgePath);
            } else
            {
                tempShapePath.appendTo(cornerTransforms[index], path);
            }

            if (shapePathHolder != null) {
                Matrix transform = cornerTransforms[index];
                ((ShapeData) shapePathHolder.shapeData).flags.set(index + 4, false);
                SegmentGroup[] cornerGroups = ((ShapeData) shapePathHolder.shapeData).cornerGroups;
                tempShapePath.lineToAngle(tempShapePath.endAngle);
                Matrix transformCopy = new Matrix(transform);
                ArrayList segments = new ArrayList<>(tempShapePath.arcOps);
                cornerGroups[index] = new TransformedSegmentGroup(segments, transformCopy);
            }
        }
        path.close();
        edgePath.close();

        if (!edgePath.isEmpty())
        {
            path.op(edgePath, Path.Op.UNION);
        }
    }

    public final boolean intersectsEdge(Path rectPath, int edgeIndex) {
        edgeTempPath.reset();

        shapePaths[edgeIndex].appendTo(edgeTransforms[edgeIndex], edgeTempPath);

        RectF tempRect1 = new RectF();
        rectPath.computeBounds(tempRect1, true);
        edgeTempPath.computeBounds(tempRect1, true);

        // The intersection goes into the corner's copy, so rectPath stays whole for the next check.
        edgeTempPath.op(rectPath, Path.Op.INTERSECT);
        edgeTempPath.computeBounds(tempRect1, true);

        return !tempRect1.isEmpty() || ((tempRect1.width() > 1) && (tempRect1.height() > 1));
    }
}
