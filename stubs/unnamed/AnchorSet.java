package unnamed;

/** Stand-in for the layout solver's set of anchors that SizeConstraint creates and never reads. */
public class AnchorSet {
}
