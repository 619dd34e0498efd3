/*
 * Shows a menu resource in a bottom sheet, either as a list with an optional bold title row or as
 * a grid with a chosen span count. All setup is kept in the fragment's arguments: menu id, layout
 * type, title, icon, and the ids of checked and removed items. The chaining setters therefore need
 * an instance made by newInstance or newInstanceWithSpan. onCreateDialog reads the arguments,
 * inflates the menu into a MenuBuilder, applies the checks and removals, and hands the result to
 * MenuAdapter. Clicking an item dismisses the sheet and reports the item to the hosting activity
 * if that activity implements MenuSelectionListener.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.IdRes;
import android.support.annotation.MenuRes;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.ImageViewCompat;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendesk.sdk.R;

import java.util.ArrayList;

public class MenuBottomSheetDialog extends BottomSheetDialogFragment implements MenuItem.OnMenuItemClickListener {

    /**
     * Implemented by the hosting activity to receive the chosen item; the boolean it returns is
     * not used.
     */
    public interface MenuSelectionListener {
        boolean onMenuItemSelected(MenuBottomSheetDialog dialog, MenuItem item);
    }

    public static MenuBottomSheetDialog newInstance(@MenuRes int menuRes) {
        // Type 1 is the list layout with item_menu rows, the only layout where the title and icon
        // settings take effect.
        return createInstance(menuRes, 1);
    }

    public static MenuBottomSheetDialog newInstanceWithSpan(@MenuRes int menuRes, int spanCount) {
        // Type 2 is the grid layout with item_menu2 rows and no title row.
        final MenuBottomSheetDialog dialog = createInstance(menuRes, 2);
        dialog.getArguments().putInt("SpanCount", spanCount);
        return dialog;
    }

    private static MenuBottomSheetDialog createInstance(int menuRes, int type) {
        MenuBottomSheetDialog dialog = new MenuBottomSheetDialog();
        Bundle args = new Bundle();
        args.putInt("MenuResId", menuRes);
        args.putInt("MenuType", type);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Fragments need a public no-argument constructor for recreation; the factory methods use it
     * and also create the arguments.
     */
    public MenuBottomSheetDialog() {}

    public MenuBottomSheetDialog setExtraBundle(Bundle bundle) {
        getArguments().putBundle("Bundle", bundle);
        return this;
    }

    public MenuBottomSheetDialog setTitle(String title) {
        getArguments().putString("Title", title);
        return this;
    }

    /**
     * The listener receives the dialog itself, so this bundle is how data attached before showing
     * can be read back on selection.
     */
    public Bundle getExtraBundle() {
        Bundle args = getArguments();
        if (args != null) {
            return args.getBundle("Bundle");
        }
        return null;
    }

    @MenuRes
    public int getMenuResId() {
        Bundle arg = getArguments();
        // Returns 0 when no arguments exist.
        return arg != null ? arg.getInt("MenuResId") : 0;
    }

    public MenuBottomSheetDialog addRemovedItem(@IdRes int itemId) {
        final Bundle arg = getArguments();
        // Ids are kept without duplicates, and putting the list back stores it when it was newly
        // created.
        ArrayList<Integer> list = arg.getIntegerArrayList("RemoveItems");
        if (list == null) list = new ArrayList<>();
        if (!list.contains(itemId)) list.add(itemId);
        arg.putIntegerArrayList("RemoveItems", list);
        return this;
    }

    public MenuBottomSheetDialog addCheckedItem(@IdRes int itemId) {
        final Bundle arg = getArguments();
        // Same scheme as addRemovedItem, kept under CheckedItems.
        ArrayList<Integer> list = arg.getIntegerArrayList("CheckedItems");
        if (list == null) list = new ArrayList<>();
        if (!list.contains(itemId)) list.add(itemId);
        arg.putIntegerArrayList("CheckedItems", list);
        return this;
    }

    public MenuBottomSheetDialog setIconId(@DrawableRes int icon) {
        getArguments().putInt("IconId", icon);
        return this;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        final Context context = getContext();
        @SuppressLint("InflateParams")
        View layout = View.inflate(context, R.layout.bottom_sheet_menu, null);
        dialog.setContentView(layout);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Dialog d = (Dialog) dialog;
                // Once shown, expand the sheet
                BottomSheetBehavior behavior = BottomSheetBehavior.from(d.findViewById(R.id.design_bottom_sheet));
                behavior.setState(3); // expanded state
                // With collapse skipped and a peek height of zero, dragging the sheet down hides
                // it instead of leaving part of it showing.
                behavior.setSkipCollapsed(true);
                behavior.setPeekHeight(0);
            }
        });

        Bundle args = getArguments();
        // Everything below depends on the arguments written by the factory methods.
        if (args == null) throw new IllegalStateException("null args");

        ArrayList<Integer> checkedItems = args.getIntegerArrayList("CheckedItems");
        ArrayList<Integer> removedItems = args.getIntegerArrayList("RemoveItems");
        int menuRes = args.getInt("MenuResId");
        int menuType = args.getInt("MenuType");

        // A standalone MenuBuilder lets the menu resource be inflated outside any activity's
        // options menu.
        Menu tmpMenu = new MenuBuilder(context);
        MenuInflater menuInflater = new MenuInflater(context);
        menuInflater.inflate(menuRes, tmpMenu);
        // Ids that are not in the menu are skipped.
        if (checkedItems != null) {
            for (Integer id : checkedItems) {
                MenuItem item = tmpMenu.findItem(id);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }
        // Removal runs after checking, so an id in both lists just disappears.
        if (removedItems != null) {
            for (Integer id : removedItems) {
                tmpMenu.removeItem(id);
            }
        }

        final String title = args.getString("Title");
        // 0 means the title row has no icon.
        final int icon = args.getInt("IconId", 0);

        RecyclerView rv = dialog.findViewById(R.id.items);
        rv.setHasFixedSize(true);

        switch (menuType) {
            case 1: {
                LinearLayoutManager layoutMgr = new LinearLayoutManager(context);
                rv.setLayoutManager(layoutMgr);

                MenuAdapter adapter = new MenuAdapter(title, icon, tmpMenu, this, R.layout.item_menu);
                rv.setAdapter(adapter);
                break;
            }
            case 2: {
                // Falls back to two columns when no span count was stored.
                int spanCount = args.getInt("SpanCount", 2);
                GridLayoutManager layoutMgr = new GridLayoutManager(context, spanCount);
                rv.setLayoutManager(layoutMgr);

                MenuAdapter adapter = new MenuAdapter(tmpMenu, this, R.layout.item_menu2);
                rv.setAdapter(adapter);
                break;
            }
        }

        return dialog;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Allowing state loss keeps a click that arrives after the activity saved its state from
        // throwing.
        dismissAllowingStateLoss();
        final FragmentActivity activity = getActivity();
        if (activity instanceof MenuSelectionListener) {
            ((MenuSelectionListener) activity).onMenuItemSelected(this, item);
        }
        // Always reports the click as handled, whether or not the activity listens.
        return true;
    }

    /**
     * Shows an optional title row and then every item of the menu in order. View type 1 is the
     * title row and 0 a menu item, and menu positions are shifted by one when a title is present.
     */
    public static class MenuAdapter extends RecyclerView.Adapter {

        private String title = null;
        private int titleIconRes = 0;
        private Menu menu = null;
        private int itemLayoutRes = 0;
        private MenuItem.OnMenuItemClickListener itemClickListener = null;


        public MenuAdapter(Menu menu, MenuItem.OnMenuItemClickListener listener, int itemLayoutRes) {
            this(null, 0, menu, listener, itemLayoutRes);
        }

        public MenuAdapter(String title, int titleIconRes, Menu menu, MenuItem.OnMenuItemClickListener listener, int itemLayoutRes) {
            this.title = title;
            this.titleIconRes = titleIconRes;
            this.menu = menu;
            this.itemClickListener = listener;
            this.itemLayoutRes = itemLayoutRes;
        }

        public class MenuItemViewHolder extends RecyclerView.ViewHolder {

            public final ImageView iconView;
            public final TextView titleView;
            public final CompoundButton checkBox;

            public MenuItemViewHolder(View view) {
                super(view);

                iconView = view.findViewById(R.id.icon);
                titleView = view.findViewById(R.id.title);
                checkBox = view.findViewById(R.id.checkbox);

                // Replaces the tint list with a plain color filter in its default color, so
                // drawables set during binding are still colored but state-dependent colors are
                // dropped.
                if (iconView != null) {
                    // Keep the tint color
                    ColorStateList tint = ImageViewCompat.getImageTintList(iconView);
                    if (tint != null) {
                        ImageViewCompat.setImageTintList(iconView, null);
                        iconView.setColorFilter(tint.getDefaultColor());
                    }
                }

            }

        }

        /**
         * Only menu rows (type 0) get a click handler; the title row instead has its text faded
         * and its checkbox hidden.
         */
        public MenuItemViewHolder createItemViewHolder(ViewGroup parent, final int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            final MenuItemViewHolder holder = new MenuItemViewHolder(inflater.inflate(itemLayoutRes, parent, false));
            if (viewType == 0) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (itemClickListener != null) {
                            // Maps the adapter position back to a menu index: with a title,
                            // position 3 is menu item 2.
                            int pos = holder.getAdapterPosition();
                            if (title != null && pos == 0) return; // Ignore title item
                            MenuItem item = menu.getItem(pos - (title != null ? 1 : 0));
                            itemClickListener.onMenuItemClick(item);
                        }
                    }

                });
            } else {
                int textColor = holder.titleView.getCurrentTextColor();
                // Keeps the text color at alpha 140 of 255, about 55% opacity.
                int secondColor = Color.argb(140, Color.red(textColor), Color.green(textColor), Color.blue(textColor));
                holder.titleView.setTextColor(secondColor);
                if (holder.checkBox != null) holder.checkBox.setVisibility(View.GONE);
            }
            return holder;
        }

        public void bindItemViewHolder(MenuItemViewHolder holder, int position) {
            // Holders are reused, so each branch sets icon and checkbox visibility explicitly.
            if (title != null && position == 0) {
                final SpannableString text = new SpannableString(title);
                // The bold span covers the whole title.
                text.setSpan(new StyleSpan(Typeface.BOLD), 0, text.length(), 0);
                holder.titleView.setText(text);
                if (holder.iconView != null) {
                    if (titleIconRes != 0) {
                        holder.iconView.setImageResource(titleIconRes);
                        holder.iconView.setVisibility(View.VISIBLE);
                    } else {
                        holder.iconView.setVisibility(View.GONE);
                    }
                }
            } else {
                MenuItem item = menu.getItem(position - (title != null ? 1 : 0));
                if (holder.iconView != null) {
                    Drawable icon = item.getIcon();
                    if (icon != null) {
                        holder.iconView.setImageDrawable(icon);
                        holder.iconView.setVisibility(View.VISIBLE);
                    } else {
                        holder.iconView.setVisibility(View.GONE);
                    }
                }
                if (holder.checkBox != null) {
                    // The checkbox shows the item's checked state only for checkable items and is
                    // hidden otherwise.
                    if (item.isCheckable()) {
                        holder.checkBox.setChecked(item.isChecked());
                        holder.checkBox.setVisibility(View.VISIBLE);
                    } else {
                        holder.checkBox.setVisibility(View.GONE);
                    }
                }
                holder.titleView.setText(item.getTitle());
            }
        }

        @Override
        public int getItemCount() {
            // For example, a four-item menu with a title gives five rows.
            return menu.size() + (title != null ? 1 : 0);
        }

        @Override
        public int getItemViewType(int position) {
            return title != null && position == 0 ? 1 : 0;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItemViewHolder((MenuItemViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemViewHolder(parent, viewType);
        }
    }
}
