/*
 * Builds, shows and controls the device list window in one of two forms: a ListPopupWindow
 * anchored to a view, or a full Dialog window. getInstance picks the form from Util.usePopupWindow
 * and returns a new object each time, so each instance owns one window. A caller first calls
 * invokeDeviceDialog; isShowing, updateUI and dismiss then act on the window that call created.
 * Both forms show the caller's adapter, send row clicks to the given item listener and report
 * closing through the given PopupWindow.OnDismissListener. Resource ids come from
 * Util.getResIdentifier, which yields 0 when a name is not found.
 */
package com.amazon.whisperlink.devicepicker.android;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

public abstract class DialogUtil {

    private static final String TAG = "DialogUtil";

    /**
     * The popup form is chosen only on tablets whose resources define the popup background
     * drawable; phones and other devices get the Dialog form.
     */
    public static DialogUtil getInstance(final Context context) {
        if (Util.usePopupWindow(context)) {
            return new PopupDialogUtil();
        } else {
            return new WindowDialogUtil();
        }
    }

    /**
     * Creates and shows the window; it touches Android views, so it runs on the UI thread, as
     * DevicePicker arranges through Util.runOnUIThread.
     */
    public abstract void invokeDeviceDialog(final Context context, View anchorView, ArrayAdapter deviceListAdapter,
            final AdapterView.OnItemClickListener actionListener, final PopupWindow.OnDismissListener dismissListener,
            final String headerTitle, String subTitle, View emptyView);

    /**
     * False before invokeDeviceDialog has run, because the window field is still null then.
     */
    public abstract boolean isShowing();

    /**
     * Refreshes the window after the adapter's rows change; only the popup form acts on this.
     */
    public abstract void updateUI();

    public abstract void dismiss();

    static class PopupDialogUtil extends DialogUtil {
        private ListPopupWindow destinationPicker;
        private ArrayAdapter deviceListAdapter;
        private Context context;

        /**
         * Returns null when the header layout resource is absent (id 0), and the popup is then
         * shown without a prompt view; otherwise the layout's android.R.id.text1 and text2 views
         * receive title and subtitle.
         */
        private View setupHeader(final Context context, final String headerTitle, String headerSubTitle) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            int headerId = Util.getResIdentifier(context, ResourceConstants.LAYOUT, ResourceConstants.LIST_POPUP_WINDOW_HEADER);
            if (headerId == 0) {
                return null;
            }
            View header = inflater.inflate(headerId, null);
            ((TextView)header.findViewById(android.R.id.text1)).setText(headerTitle);
            ((TextView)header.findViewById(android.R.id.text2)).setText(headerSubTitle);
            return header;
        }

        @Override
        public void dismiss() {
            if (destinationPicker != null) {
                destinationPicker.dismiss();
            }
        }

        @Override
        public void invokeDeviceDialog(final Context context, View anchorView, ArrayAdapter deviceListAdapter,
                final AdapterView.OnItemClickListener actionListener, final PopupWindow.OnDismissListener dismissListener,
                final String headerTitle, String subTitle, View emptyView) {
            // Kept so that updateUI can later read the adapter's row count and look up the minimum
            // height from resources.
            this.context = context;
            this.deviceListAdapter = deviceListAdapter;
            View header = setupHeader(context, headerTitle, subTitle);

            destinationPicker = new ListPopupWindow(context);
            if (header != null) {
                destinationPicker.setPromptView(header);
            }
            destinationPicker.setAdapter(deviceListAdapter);
            destinationPicker.setAnchorView(anchorView);
            // Width and starting height come from dimension resources; the minimum height is used
            // at first because the list may still be empty, and updateUI switches to WRAP_CONTENT
            // once rows exist.
            destinationPicker.setWidth(context.getResources().getDimensionPixelSize(Util.getResIdentifier(context, ResourceConstants.DIMEN, ResourceConstants.POPUP_WINDOW_WIDTH)));
            destinationPicker.setHeight(context.getResources().getDimensionPixelSize(Util.getResIdentifier(context, ResourceConstants.DIMEN, ResourceConstants.POPUP_WINDOW_MIN_HEIGHT)));
            destinationPicker.setModal(true);

            destinationPicker.setBackgroundDrawable(context.getResources().getDrawable(Util.getResIdentifier(context, ResourceConstants.DRAWABLE, ResourceConstants.POPUP_DESTINATION_PICKER_AMAZON_DARK)));

            // verticalOffset holds a resource id, not pixels; the offset is applied only when that
            // dimension exists, and getDimensionPixelSize converts it to pixels.
            int verticalOffset = Util.getResIdentifier(context, ResourceConstants.DIMEN, ResourceConstants.POPUP_WINDOW_VERTICAL_OFFSET);
            if (verticalOffset > 0) {
                destinationPicker.setVerticalOffset(context.getResources().getDimensionPixelSize(verticalOffset));
            }

            destinationPicker.setOnItemClickListener(actionListener);
            destinationPicker.setOnDismissListener(dismissListener);
            destinationPicker.show();

            // ListPopupWindow creates its ListView only during show(), so the divider styling has
            // to come after that call; getListView returns null before it.
            ListView listView = destinationPicker.getListView();
            listView.setDivider(context.getResources().getDrawable(Util.getResIdentifier(context, ResourceConstants.DRAWABLE, ResourceConstants.DIVIDER_COLOR)));
            listView.setDividerHeight(context.getResources().getDimensionPixelSize(Util.getResIdentifier(context, ResourceConstants.DIMEN, ResourceConstants.DIVIDER_HEIGHT)));
            listView.setHeaderDividersEnabled(false);
            listView.setFooterDividersEnabled(false);
        }

        @Override
        public boolean isShowing() {
            return (destinationPicker != null && destinationPicker.isShowing());
        }

        @Override
        public void updateUI() {
            // Nothing happens while the popup is hidden. Example: the count goes from 0 to 3, so
            // the height becomes WRAP_CONTENT; it drops back to 0, so the minimum height returns.
            // Calling show() on a popup that is already showing applies the new height.
            if (isShowing()) {
                if (deviceListAdapter.getCount() > 0) {
                    destinationPicker.setHeight(ListPopupWindow.WRAP_CONTENT);
                } else {
                    destinationPicker.setHeight(context.getResources().getDimensionPixelSize(Util.getResIdentifier(context, ResourceConstants.DIMEN, ResourceConstants.POPUP_WINDOW_MIN_HEIGHT)));
                }
                destinationPicker.show();
            }
        }
    }

    static class WindowDialogUtil extends DialogUtil {
        private Dialog windowDialog;

        /**
         * Adapts the Dialog's dismiss callback to the PopupWindow listener type, so both forms
         * report closing the same way. The field is read when the dismiss happens, so the listener
         * stored by invokeDeviceDialog is the one called.
         */
        private DialogInterface.OnDismissListener dialogDismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (dismissListener != null) {
                    dismissListener.onDismiss();
                }
            }

        };
        private PopupWindow.OnDismissListener dismissListener;

        /**
         * Stacks the title layout above the inflated list layout in a vertical LinearLayout; the
         * divider inside the list layout gets its color only if that view exists.
         */
        private View setupView(Context context, String headerTitle, String headerSubTitle) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View listView = inflater.inflate(Util.getResIdentifier(context, ResourceConstants.LAYOUT, ResourceConstants.DEVICE_PICKER_LIST), null);

            LinearLayout linearLayout = new LinearLayout(context);
            linearLayout.setOrientation(LinearLayout.VERTICAL);

            View title = inflater.inflate(Util.getResIdentifier(context, ResourceConstants.LAYOUT, ResourceConstants.DEVICE_PICKER_TITLE), null);
            ((TextView)title.findViewById(Util.getResIdentifier(context, ResourceConstants.ID, ResourceConstants.TITLE_TEXT1))).setText(headerTitle);
            ((TextView)title.findViewById(Util.getResIdentifier(context, ResourceConstants.ID, ResourceConstants.TITLE_TEXT2))).setText(headerSubTitle);
            linearLayout.addView(title);
            linearLayout.addView(listView);
            View divider = listView.findViewById(Util.getResIdentifier(context, ResourceConstants.ID, ResourceConstants.DIVIDER));
            if (divider != null) {
                divider.setBackgroundResource(Util.getResIdentifier(context, ResourceConstants.DRAWABLE, ResourceConstants.DIVIDER_COLOR));
            }
            return linearLayout;
        }

        @Override
        public void dismiss() {
            if (windowDialog != null) {
                windowDialog.dismiss();
            }
        }

        @Override
        public void invokeDeviceDialog(final Context context, View anchorView, ArrayAdapter deviceListAdapter,
                final AdapterView.OnItemClickListener actionListener, final PopupWindow.OnDismissListener dismissListener,
                final String headerTitle, String subTitle, View emptyView) {
            this.dismissListener = dismissListener;

            View contentView = setupView(context, headerTitle, subTitle);

            // A new Dialog is created on each call. Touching outside it, the back key or dismiss()
            // all end in dialogDismissListener.
            windowDialog = new Dialog(context);

            windowDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            windowDialog.setContentView(contentView);
            windowDialog.setCanceledOnTouchOutside(true);
            windowDialog.setCancelable(true);
            windowDialog.setOnDismissListener(dialogDismissListener);

            // The views are looked up after setContentView, since before that the Dialog has no
            // content to search; the empty view is optional, and the ListView shows it only while
            // the adapter has no rows.
            View emptyListView = windowDialog.findViewById(android.R.id.empty);
            ListView deviceList = (ListView)windowDialog.findViewById(Util.getResIdentifier(context, ResourceConstants.ID, ResourceConstants.DEVICE_LIST));
            deviceList.setAdapter(deviceListAdapter);
            deviceList.setOnItemClickListener(actionListener);
            if (emptyListView != null) {
                deviceList.setEmptyView(emptyListView);
            }
            windowDialog.show();
        }

        @Override
        public boolean isShowing() {
            return (windowDialog != null && windowDialog.isShowing());
        }

        @Override
        public void updateUI() {
            //do nothing. This method is valid only for PopupDialogUtil class
        }
    }
}
