package android.support.design.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import android.support.v4.view.ViewCompat;

/**
 * Shows or hides the FloatingActionButton depending on the app bar or bottom sheet it is anchored to.
 */
@SuppressWarnings("unused")
public class DTFabBehavior extends CoordinatorLayout.Behavior<FloatingActionButton> {

    private FloatingActionButton.OnVisibilityChangedListener changeListener;
    private boolean autoHide = true;

    public DTFabBehavior() {
        super();
    }

    public DTFabBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(
                attrs, android.support.design.R.styleable.FloatingActionButton_Behavior_Layout);
        // Reads the first attribute of the styleable array; when the attribute is absent,
        // auto-hide stays on.
        autoHide = a.getBoolean(0, true);
        // The TypedArray must be recycled once read and must not be touched afterwards.
        a.recycle();
    }

    @Override
    public boolean onLayoutChild(CoordinatorLayout parent, FloatingActionButton child, int layoutDirection) {
        final List<View> dependencies = parent.getDependencies(child);
        // Stops at the first dependency whose update actually ran, so a later anchor cannot
        // override its result.
        for (int i = 0, count = dependencies.size(); i < count; i++) {
            final View dependency = dependencies.get(i);
            if (dependency instanceof AppBarLayout) {
                if (updateVisibilityForAppBar(parent, (AppBarLayout) dependency, child)) {
                    break;
                }
            } else {
                if (isBottomSheetChild(dependency)) {
                    if (updateVisibilityForSheet(dependency, child)) {
                        break;
                    }
                }
            }
        }
        // Now let the CoordinatorLayout lay out the FAB
        parent.onLayoutChild(child, layoutDirection);
        // Must run after the layout call above, because that call sets the position these offsets
        // are added to.
        applyInsetOffsets(parent, child);
        return true;
    }

    private void applyInsetOffsets(CoordinatorLayout parent,
                                   FloatingActionButton fab) {
        final Rect keyLine = fab.shadowPadding;
        // Skipped when the rect is null or its centre is not strictly positive on both axes. For
        // example, left 0 and right 1 give centerX 0, so nothing shifts.
        if (keyLine != null && keyLine.centerX() > 0 && keyLine.centerY() > 0) {
            final CoordinatorLayout.LayoutParams lp =
                    (CoordinatorLayout.LayoutParams) fab.getLayoutParams();

            int offsetTB = 0, offsetLR = 0;

            // The right edge wins when the button touches both horizontal edges.
            if (fab.getRight() >= parent.getWidth() - lp.rightMargin) {
                // If we're on the right edge, shift it the right
                offsetLR = keyLine.right;
            } else if (fab.getLeft() <= lp.leftMargin) {
                // If we're on the left edge, shift it the left
                offsetLR = -keyLine.left;
            }
            // The bottom edge wins when the button touches both vertical edges.
            if (fab.getBottom() >= parent.getHeight() - lp.bottomMargin) {
                // If we're on the bottom edge, shift it down
                offsetTB = keyLine.bottom;
            } else if (fab.getTop() <= lp.topMargin) {
                // If we're on the top edge, shift it up
                offsetTB = -keyLine.top;
            }

            if (offsetTB != 0) {
                ViewCompat.offsetTopAndBottom(fab, offsetTB);
            }
            if (offsetLR != 0) {
                ViewCompat.offsetLeftAndRight(fab, offsetLR);
            }
        }
    }

    @Override
    public boolean getInsetDodgeRect(CoordinatorLayout parent,
                     FloatingActionButton child, Rect rect) {
        // Inset the child's bounds by the button's padding rect
        rect.set(child.getLeft() + child.shadowPadding.left,
                child.getTop() + child.shadowPadding.top,
                child.getRight() - child.shadowPadding.right,
                child.getBottom() - child.shadowPadding.bottom);
        return true;
    }

    @Override
    public void onAttachedToLayoutParams(CoordinatorLayout.LayoutParams lp) {
        // Zero means no dodge-inset edges were set, so explicit edges are never overwritten.
        if (lp.dodgeInsetEdges == Gravity.NO_GRAVITY) {
            // If unset, default it to the bottom edge so that snackbars are dodged
            lp.dodgeInsetEdges = Gravity.BOTTOM;
        }
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, FloatingActionButton child, View dependency) {
        if (dependency instanceof AppBarLayout) {
            updateVisibilityForAppBar(parent, (AppBarLayout) dependency, child);
        } else if (isBottomSheetChild(dependency)) {
            updateVisibilityForSheet(dependency, child);
        }
        return false;
    }

    private static boolean isBottomSheetChild(View child) {
        final ViewGroup.LayoutParams lp = child.getLayoutParams();
        if (lp instanceof CoordinatorLayout.LayoutParams) {
            final CoordinatorLayout.LayoutParams clp = (CoordinatorLayout.LayoutParams) lp;
            // Only a BottomSheetBehavior counts; other or missing layout params types give false.
            return clp.getBehavior() instanceof BottomSheetBehavior;
        }
        return false;
    }

    private Rect tempRect;

    private boolean updateVisibilityForAppBar(CoordinatorLayout parent,
                                              AppBarLayout appBar, FloatingActionButton child) {
        if (!shouldUpdateVisibility(appBar, child)) {
            return false;
        }

        // Allocated once and reused, so repeated layout passes create no new Rect.
        if (tempRect == null) {
            tempRect = new Rect();
        }

        // First, let's get the visible rect of the app bar relative to the CoordinatorLayout
        final Rect rect = tempRect;
        parent.getDescendantRect(appBar, rect);

        // If the rect's bottom is less than the app bar's minimum height, we hide
        final int minHeight = (int) ViewCompat.getTranslationY(child);
        if (rect.bottom + minHeight <= appBar.getMinimumHeightForVisibleOverlappingContent()) {
            child.hide(changeListener, false);
        } else {
            child.show(changeListener, false);
        }
        return true;
    }

    private boolean updateVisibilityForSheet(View bottomSheet, FloatingActionButton child) {
        if (!shouldUpdateVisibility(bottomSheet, child)) {
            return false;
        }
        final CoordinatorLayout.LayoutParams lp =
                (CoordinatorLayout.LayoutParams) child.getLayoutParams();
        // With a height of 56 and a top margin of 16, the threshold is 44. A sheet top of 40 takes
        // the first branch, and 44 takes the second.
        if (bottomSheet.getTop() < (child.getHeight() / 2 + lp.topMargin)) {
            child.hide(changeListener, false);
        } else {
            child.show(changeListener, false);
        }
        return true;
    }

    private boolean shouldUpdateVisibility(View dependency, FloatingActionButton child) {
        final CoordinatorLayout.LayoutParams lp =
                (CoordinatorLayout.LayoutParams) child.getLayoutParams();
        // With auto-hide off, neither the app bar path nor the sheet path changes the button.
        if (!autoHide) {
            return false;
        }

        if (lp.getAnchorId() != dependency.getId()) {
            // The dependency which was changed isn't the one we're anchored to
            return false;
        }

        if (child.getUserSetVisibility() != View.VISIBLE) {
            // The view isn't set to be visible so skip changing its visibility
            return false;
        }

        return true;
    }
}
