package app.shape;

/** A group of segments of one corner or edge of a shape. */
public class SegmentGroup {
}
