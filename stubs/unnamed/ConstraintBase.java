package unnamed;

import java.util.ArrayList;

/**
 * Stand-in for the layout solver's laid-out box, written from SizeConstraint and StateSnapshot: a
 * position (offset), a size (extent), a left and a top anchor, and the parent it sits in. The
 * edge setters move the box (left, top) or its far edges (right, bottom). getItem and getItems are
 * StateSnapshot's names for getAnchor and getAnchors.
 */
public class ConstraintBase {
    protected final Anchor leftAnchor = new Anchor(Anchor.AnchorSide.LEFT);
    protected final Anchor topAnchor = new Anchor(Anchor.AnchorSide.TOP);
    protected final ArrayList<Anchor> anchors = new ArrayList<>();
    private ConstraintBase parent;
    private int offsetX;
    private int offsetY;
    private int extentX;
    private int extentY;

    public ConstraintBase() {
        anchors.add(leftAnchor);
        anchors.add(topAnchor);
    }

    public ConstraintBase getParent() {
        return parent;
    }

    public ArrayList<Anchor> getAnchors() {
        return anchors;
    }

    /** The anchor on that side, or null if the box has none there. */
    public Anchor getAnchor(Anchor.AnchorSide side) {
        for (Anchor anchor : getAnchors()) {
            if (anchor.getKind() == side) {
                return anchor;
            }
        }
        return null;
    }

    public ArrayList<Anchor> getItems() {
        return getAnchors();
    }

    public Anchor getItem(Anchor.AnchorSide side) {
        return getAnchor(side);
    }

    public int getOffsetX() {
        return offsetX;
    }

    public int getOffsetY() {
        return offsetY;
    }

    public int getExtentX() {
        return extentX;
    }

    public int getExtentY() {
        return extentY;
    }

    public void setOffsetX(int value) {
        offsetX = value;
    }

    public void setOffsetY(int value) {
        offsetY = value;
    }

    public void setExtentX(int value) {
        extentX = value;
    }

    public void setExtentY(int value) {
        extentY = value;
    }

    public int getWidth() {
        return extentX;
    }

    public int getHeight() {
        return extentY;
    }

    public void setLeft(int value) {
        offsetX = value;
    }

    public void setTop(int value) {
        offsetY = value;
    }

    public void setRight(int value) {
        extentX = value - offsetX;
    }

    public void setBottom(int value) {
        extentY = value - offsetY;
    }
}
