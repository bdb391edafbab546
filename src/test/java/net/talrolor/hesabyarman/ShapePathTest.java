/*
 * Checks ShapePathBuilder's output and ShapePath's cursor tracking. The outline is compared with
 * the plain rectangle of the bounds, both for a default model and for sized but sharp corners. A
 * model whose edge reaches into a rounded corner must leave something in the builder's clipped
 * edge path. Single ShapePath pieces are driven with lines and arcs, and the position, angle and
 * count of drawing ops left for the next piece are checked.
 */
package net.talrolor.hesabyarman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Path;
import android.graphics.RectF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import app.shape.CornerSize;
import app.shape.EdgeTreatment;
import app.shape.SegmentGroup;
import app.shape.ShapeAppearanceModel;
import app.shape.ShapePath;
import app.shape.ShapePathBuilder;
import app.shape.TransformedSegmentGroup;
import corner.CornerTreatment;
import holder.ShapePathHolder;

/** app.shape: the outline ShapePathBuilder builds, and where each ShapePath piece leaves the next one. */
@RunWith(RobolectricTestRunner.class)
public class ShapePathTest {
    /**
     * A 100 by 50 box offset from the origin, so an outline drawn at (0, 0) would not match.
     */
    private static final RectF BOUNDS = new RectF(10, 20, 110, 70);

    /**
     * Equal bounds alone would also let a path with dents pass, so the XOR with the rectangle must
     * be empty as well. op() returning false counts as a mismatch.
     */
    private static boolean isBounds(Path path) {
        RectF bounds = new RectF();
        path.computeBounds(bounds, true);
        Path rect = new Path();
        rect.addRect(BOUNDS, Path.Direction.CW);
        Path difference = new Path();
        return bounds.equals(BOUNDS) && difference.op(path, rect, Path.Op.XOR) && difference.isEmpty();
    }

    @Test
    public void baseModelGivesTheRectangleOfItsBoundsAndFillsTheHolder() {
        Path path = new Path();
        ShapePathHolder holder = new ShapePathHolder();
        // Interpolation 1f; the holder gets one group per corner and per edge, and each must be
        // transformed.
        new ShapePathBuilder().buildPath(new ShapeAppearanceModel(), 1f, BOUNDS, holder, path);
        assertTrue(isBounds(path));
        for (SegmentGroup[] groups : List.of(holder.shapeData.cornerGroups, holder.shapeData.edgeGroups)) {
            for (SegmentGroup group : groups) assertTrue(group instanceof TransformedSegmentGroup);
        }
    }

    @Test
    public void sharpCornersWithASizeStillGiveTheRectangle() {
        ShapeAppearanceModel model = new ShapeAppearanceModel();
        // Sizes alone, with the model's default corners, leave the outline the plain rectangle.
        model.topLeftCornerSize = model.topRightCornerSize = model.bottomLeftCornerSize = model.bottomRightCornerSize = new CornerSize(10);
        Path path = new Path();
        // A null holder is accepted when no segment data is wanted.
        new ShapePathBuilder().buildPath(model, 1f, BOUNDS, null, path);
        assertTrue(isBounds(path));
    }

    @Test
    public void anEdgeReachingIntoTheNextCornerIsClippedApartFromTheOutline() {
        ShapeAppearanceModel model = new ShapeAppearanceModel();
        model.topLeftCornerSize = model.topRightCornerSize = model.bottomLeftCornerSize = model.bottomRightCornerSize = new CornerSize(10);
        model.topLeftCorner = model.topRightCorner = model.bottomLeftCorner = model.bottomRightCorner = new CornerTreatment() {
            @Override
            public void getCornerPath(float interpolation, float size, ShapePath shapePath) {
                // A quarter circle of radius size: starting at (0, size) facing 180 and sweeping
                // 90 over the 2·size box ends at (size, 0). With size 10 the box is 0 to 20.
                shapePath.reset(0f, size, 180f, 90f);
                shapePath.addArc(0f, 0f, 2 * size, 2 * size, 180f, 90f);
            }
        };
        // The right edge bends out into the bottom-right corner's rounded-off part, away from its own corner.
        model.rightEdge = new EdgeTreatment() {
            @Override
            public void getEdgePath(float length, float center, float interpolation, ShapePath shapePath) {
                // The edge runs its full length, then 9 further and 2 across, into the next
                // corner's rounded-off area.
                shapePath.lineTo(length, 0);
                shapePath.lineTo(length + 9, 2);
            }
        };
        ShapePathBuilder builder = new ShapePathBuilder();
        builder.buildPath(model, 1f, BOUNDS, null, new Path());
        RectF clippedEdges = new RectF();
        // edgePath holds what was clipped off the outline; the test needs only that it is
        // non-empty.
        builder.edgePath.computeBounds(clippedEdges, true);
        assertFalse(clippedEdges.isEmpty());
    }

    private static void assertAt(ShapePath piece, float x, float y, float angle, int ops) {
        // Compared as one list so a failure shows all four values together; ops is boxed to
        // Integer and compared with arcOps.size().
        assertEquals(List.of(x, y, angle, ops), List.of(piece.currentX, piece.currentY, piece.currentAngle, piece.arcOps.size()));
    }

    @Test
    public void linesAndArcsLeaveThePositionAndAngleTheNextPieceStartsFrom() {
        ShapePath piece = new ShapePath();
        // Each line's angle points to its left, in [0, 360); a right turn adds a connecting arc.
        piece.lineTo(10, 0);
        // Heading along +x gives angle 270 and one op, the line.
        assertAt(piece, 10, 0, 270, 1);
        piece.lineTo(10, 10);
        // Turning right from 270 to 0 adds a connecting arc and the line: 1 + 2 = 3.
        assertAt(piece, 10, 10, 0, 3);
        piece.lineTo(0, 10);
        assertAt(piece, 0, 10, 90, 5);
        piece.lineTo(0, 0);
        assertAt(piece, 0, 0, 180, 7);
        // A left turn adds none.
        piece.lineTo(-10, 10);
        // From (0, 0) to (-10, 10) the angle is 45; as a left turn only the line is added, 7 + 1 =
        // 8.
        assertAt(piece, -10, 10, 45, 8);
        // An arc ends on its oval at start + sweep, facing out, or in when the sweep is negative.
        piece.reset(0, 10, 180, 90);
        piece.addArc(0, 0, 20, 20, 180, 90);
        // 180 + 90 = 270 on the 20 by 20 oval is (10, 0), facing out at 270.
        assertAt(piece, 10, 0, 270, 1);
        piece.addArc(0, 0, 20, 20, 0, -90);
        // 0 − 90 = −90, the same point (10, 0), but a negative sweep faces inward: 270 − 180 = 90.
        assertAt(piece, 10, 0, 90, 2);
    }
}
