package app.shape;

import java.util.BitSet;

/** The segment groups of the four corners and four edges of a built shape. */
public final class ShapeData {
    public final BitSet flags = new BitSet(8);
    public final SegmentGroup[] cornerGroups = new SegmentGroup[4];
    public final SegmentGroup[] edgeGroups = new SegmentGroup[4];
}
