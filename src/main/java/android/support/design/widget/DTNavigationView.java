/*
 * A NavigationView subclass that, once constructed, uses reflection to read the parent's private
 * presenter, that presenter's menu and its item click listener, then swaps in its own listener.
 * Taps on non-checkable items run their menu action directly; all other taps go to the saved
 * original listener. Reflection failures are logged and leave the stock behaviour untouched.
 */
package android.support.design.widget;

import android.content.Context;
import android.os.Parcelable;
import android.support.design.internal.NavigationMenuItemView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import java.lang.reflect.Field;

import android.support.design.internal.NavigationMenuPresenter;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.view.menu.MenuItemImpl;

/**
 * 用反射修改点击事件执行逻辑
 *
 * 如果系统库作适当修改，这里可能需要做相应修改
 */
@SuppressWarnings("unchecked")
public class DTNavigationView extends NavigationView {

    /**
     * These three fields are filled by hookPresenterListener from the superclass's private state
     * and stay null if reflection fails.
     */
    private MenuBuilder menuBuilder = null;
    private NavigationMenuPresenter presenter = null;
    private OnClickListener originalClickListener = null;

    public DTNavigationView(Context context) {
        this(context, null);
    }

    public DTNavigationView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DTNavigationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Field initializers run right after super() returns, so itemClickListener already exists
        // by the time it is installed here.
        hookPresenterListener();
    }

    @SuppressWarnings("unchecked")
    private void hookPresenterListener() {

        try {
            // 获取成员变量
            Field presenterField = NavigationView.class.getDeclaredField("presenter");
            presenterField.setAccessible(true);

            presenter = (NavigationMenuPresenter) presenterField.get(this);


            // 获取成员变量
            Field menuField = NavigationMenuPresenter.class.getDeclaredField("menu");
            menuField.setAccessible(true);

            menuBuilder = (MenuBuilder) menuField.get(presenter);


            // 获取成员变量
            Field clickListenerField = NavigationMenuPresenter.class.getDeclaredField("onClickListener");
            clickListenerField.setAccessible(true);

            // Kept so checkable items still get the stock click handling.
            originalClickListener = (OnClickListener) clickListenerField.get(presenter);

            // 设置成员变量
            clickListenerField.set(presenter, itemClickListener);

        } catch (Exception e) {
            // The replacement is set only after all three reads succeed, so a failure at any step
            // leaves the original listener in place.
            Log.e("DTNavigationView", "reflect error", e);
        }
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        try {
            // Exceptions from restoring state are logged and swallowed instead of crashing the
            // view.
            super.onRestoreInstanceState(state);
        } catch (Exception e) {
            Log.e("DTNavigationView", "onRestoreInstanceState error", e);
        }
    }

    private final OnClickListener itemClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            final MenuItemImpl item = ((NavigationMenuItemView) view).getItemData();

            // Items with null data or that are checkable fall through to the original listener.
            if (item != null && !item.isCheckable()) {
                // 只有不支持多选的菜单，才直接执行点击事件的逻辑
                menuBuilder.performItemAction(item, presenter, 0);
                return;
            }

            originalClickListener.onClick(view);
        }
    };
}
