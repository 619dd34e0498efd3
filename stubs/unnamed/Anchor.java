package unnamed;

/**
 * Stand-in for the layout solver's anchor (one side of a laid-out box), written from SizeConstraint
 * and StateSnapshot: it knows its side and the connection last made from it, to another anchor
 * with a margin (count), a strength (mode) and the flags of who made it.
 */
public class Anchor {
    public enum AnchorSide {
        NONE, LEFT, TOP, RIGHT, BOTTOM, BASELINE, CENTER, CENTER_X, CENTER_Y
    }

    public enum StateItemKind {
        DEFAULT
    }

    private final AnchorSide kind;
    private Anchor itemRef;
    private int count;
    private StateItemKind mode = StateItemKind.DEFAULT;
    private int flags;

    public Anchor(AnchorSide kind) {
        this.kind = kind;
    }

    public AnchorSide getKind() {
        return kind;
    }

    public Anchor getItemRef() {
        return itemRef;
    }

    public int getCount() {
        return count;
    }

    public StateItemKind getMode() {
        return mode;
    }

    public int getFlags() {
        return flags;
    }

    public void connect(Anchor itemRef, int count, StateItemKind mode, int flags) {
        this.itemRef = itemRef;
        this.count = count;
        this.mode = mode;
        this.flags = flags;
    }
}
