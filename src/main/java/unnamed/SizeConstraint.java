/*
 * Models a single guideline that places one anchor inside its parent, either at a fixed distance
 * from the parent's start side, at a fixed distance back from its end side, or at a ratio between
 * the two. Orientation picks which anchor and which parent sides are used; addToSolver feeds the
 * chosen rule into a ConstraintBuilder and updateFromSolver copies the solved position back into
 * this object's bounds. The setters keep the three placement modes mutually exclusive, with -1
 * meaning unset.
 */
package unnamed;

import java.util.ArrayList;

public class SizeConstraint extends ConstraintBase {
    protected float ratio = -1.0F;
    protected int startOffset = -1;
    protected int endOffset = -1;
    private Anchor anchor = topAnchor;
    private int orientation = 0;
    private boolean ratioOnWidth = false;
    private int anchorMode = 0;
    private AnchorSet anchorSet = new AnchorSet();
    private int defaultSpacing = 8;

    public int getOrientation() {
        return this.orientation;
    }

    public float getRatio() {
        return this.ratio;
    }

    public int getStartOffset() {
        return this.startOffset;
    }

    public int getEndOffset() {
        return this.endOffset;
    }

    /**
     * Only the sides matching the orientation return the anchor: LEFT or RIGHT when orientation is
     * 1, TOP or BOTTOM when it is 0. A mismatched edge side breaks out of the switch into the
     * AssertionError, and the non-edge sides return null.
     */
    @Override
    public Anchor getAnchor(Anchor.AnchorSide side) {
        switch (side) {
            case LEFT:
            case RIGHT:
                if (this.orientation == 1)
                    return this.anchor;
                break;
            case TOP:
            case BOTTOM:
                if (this.orientation == 0)
                    return this.anchor;
                break;
            case BASELINE:
            case CENTER:
            case CENTER_X:
            case CENTER_Y:
            case NONE:
                return null;
        }
        throw new AssertionError(side.name());
    }

    /**
     * Swaps the single entry in anchors so the list keeps holding just the anchor for the new
     * orientation.
     */
    public void setOrientation(int value) {
        if (this.orientation == value)
            return;
        this.orientation = value;
        this.anchors.clear();
        if (this.orientation == 1)
            this.anchor = leftAnchor;
        else
            this.anchor = topAnchor;
        this.anchors.add(this.anchor);
    }

    /**
     * Requires the parent to be a ConstraintHolder. startOffset wins over endOffset, which wins
     * over ratio. With orientation 0 and startOffset 16, the anchor is placed 16 below the
     * parent's top, while an endOffset of 16 is passed as -16 from the bottom.
     */
    public void addToSolver(ConstraintBuilder system, int group) {
        ConstraintHolder parent = (ConstraintHolder) getParent();
        if (parent == null)
            return;
        Anchor startAnchor = parent.getAnchor(Anchor.AnchorSide.LEFT);
        Anchor endAnchor = parent.getAnchor(Anchor.AnchorSide.RIGHT);
        if (this.orientation == 0) {
            startAnchor = parent.getAnchor(Anchor.AnchorSide.TOP);
            endAnchor = parent.getAnchor(Anchor.AnchorSide.BOTTOM);
        }
        if (this.startOffset != -1) {
            system.addConstraint(ConstraintBuilder.createOffsetConstraint(system, system.getVariable(this.anchor), system.getVariable(startAnchor), this.startOffset, false));
            return;
        }
        if (this.endOffset != -1) {
            system.addConstraint(ConstraintBuilder.createOffsetConstraint(system, system.getVariable(this.anchor), system.getVariable(endAnchor), -this.endOffset, false));
            return;
        }
        if (this.ratio != -1.0F) {
            system.addConstraint(ConstraintBuilder.createRatioConstraint(system, system.getVariable(this.anchor), system.getVariable(startAnchor), system.getVariable(endAnchor), this.ratio, this.ratioOnWidth));
        }
    }

    public void updateFromSolver(ConstraintBuilder system, int group) {
        if (getParent() == null)
            return;
        int position = system.getVariableIndex(this.anchor);
        // With orientation 1 the result is a vertical line at the solved position that spans the
        // parent's height.
        if (this.orientation == 1) {
            setLeft(position);
            setRight(0);
            setBottom(getParent().getHeight());
            setTop(0);
            return;
        }
        setLeft(0);
        setRight(position);
        setTop(getParent().getWidth());
        setBottom(0);
    }

    /**
     * Each of these setters ignores values at or below -1 and clears the other two modes, so the
     * last accepted call decides how addToSolver places the anchor.
     */
    public void setRatio(float value) {
        if (value > -1.0F) {
            this.ratio = value;
            this.startOffset = -1;
            this.endOffset = -1;
        }
    }

    public void setStartOffset(int value) {
        if (value > -1) {
            this.ratio = -1.0F;
            this.startOffset = value;
            this.endOffset = -1;
        }
    }

    public void setEndOffset(int value) {
        if (value > -1) {
            this.ratio = -1.0F;
            this.startOffset = -1;
            this.endOffset = value;
        }
    }

    /**
     * anchors starts out holding just the default top anchor, which matches orientation 0.
     */
    public SizeConstraint() {
        this.anchors.clear();
        this.anchors.add(this.anchor);
    }

    @Override
    public ArrayList<Anchor> getAnchors() {
        return this.anchors;
    }
}
