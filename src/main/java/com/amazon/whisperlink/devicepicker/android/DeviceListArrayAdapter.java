package com.amazon.whisperlink.devicepicker.android;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.WhisperLinkUtil;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

/**
 * This class is responsible for handling all device rendering on UI and should only be used on UI thread. It uses {@link DeviceListArrayAdapterHelper} which handles
 * interacting to {@link DeviceDataSource}.
 * 
 * When a new {@link Device} is added from DeviceDataSource or any other source, it is passed through a filter {@link DeviceListFilter}. It is only added to adapter, if it
 * satisfies the filter and is not already present.
 * 
 * An user may have some devices selected and others not selected. All such information is internally maintained. getUuid() is used to check for a device's selection status.
 */
public class DeviceListArrayAdapter extends ArrayAdapter<DeviceModel> {
    private static final String TAG = "DeviceListArrayAdapter";

    /**
     * Popup Layout or Alert Dialog Layout, whichever is applicable.
     */
    private static int layout;

    private final Context context;
    private final DeviceListArrayAdapterHelper helper;
    private final List<DeviceModel> selectedList;
    private DeviceListListener listener;
    private Comparator<Device> deviceComparator;
    private boolean isMultiSelect = false;
    private DeviceListContainer container = null;
    private final ClickListener clickListener = new ClickListener();
    private int maxRows = 0;

    public DeviceListArrayAdapter(Context context) {
        // getLayout runs before any field is set and writes the static layout shared by every
        // instance, so the most recently constructed adapter decides the row layout for all of
        // them.
        super(context, getLayout(context));
        this.context = context;
        this.selectedList = new ArrayList<>();
        this.helper = new DeviceListArrayAdapterHelper(context, this);
    }

    /**
     * Wraps the device in a {@link DeviceModel} and adds it to the adapter.
     */
    public void add(Device device) {
        // ArrayAdapter.add does not check for duplicates. The helper prevents double entries by
        // checking getPosition, which matches by UUID, before calling this.
        super.add(new DeviceModel(device));
    }

    public void addAll(List<Device> devices) {
        for (Device device : devices) {
            add(device);
        }
    }

    /**
     * From ArrayAdapter
     */
    @Override
    public void clear() {
        Log.debug(TAG, "clear");
        // The selection is cleared before the rows so that devices no longer shown do not stay
        // selected.
        removeAllSelection();
        super.clear();
    }

    /**
     * From ArrayAdapter. Limited to maxRows when maxRows is positive.
     */
    @Override
    public int getCount() {
        int count = super.getCount();
        // With 7 devices and maxRows 5, only 5 rows are shown. The other 2 stay in the adapter and
        // can still be selected. A maxRows of 0 or below means no limit.
        if (maxRows > 0 && count > maxRows) {
            return maxRows;
        }
        return count;
    }

    private View getCheckMarkView(int position, View convertView,
            ViewGroup parent) {
        DeviceModel item = getItem(position);

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // The row is inflated without a parent, so layout params from the parent are not
            // applied.
            convertView = inflater.inflate(layout, null);

            final ViewHolder viewHolder = new ViewHolder();
            viewHolder.text1 = (TextView) convertView
                    .findViewById(android.R.id.text1);
            viewHolder.text2 = (TextView) convertView
                    .findViewById(android.R.id.text2);
            viewHolder.checkmark = (ImageView) convertView
                    .findViewById(android.R.id.icon);

            // text1 carries the DeviceModel so that handleOnClick(View) can find the device that
            // was clicked.
            viewHolder.text1.setTag(item);
            convertView.setTag(viewHolder);
        } else {
            // We still need to modify the tag in viewHolder.text1 when the view is recycled
            ((ViewHolder) convertView.getTag()).text1.setTag(item);
        }

        final ViewHolder viewHolder = (ViewHolder) convertView.getTag();

        viewHolder.text1.setText(item.getDevice().getFriendlyName());
        if (viewHolder.text2 != null)
            viewHolder.text2.setVisibility(View.GONE);
        if (viewHolder.checkmark != null) {
            // The checkmark image is set on every bind. Only its visibility tracks selection, and
            // INVISIBLE keeps the row width stable.
            int drawableResId = Util
                    .getResIdentifier(context,
                            "drawable", "btn_check_buttonless_off_amazon_dark");
            viewHolder.checkmark.setImageResource(drawableResId);
            if (!isSelected(item)) {
                viewHolder.checkmark.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.checkmark.setVisibility(View.VISIBLE);
            }
        }
        return convertView;
    }

    /**
     * Prefers the current Device known for this UUID and falls back to the copy held in the model.
     */
    private Device getDevice(DeviceModel deviceModel) {
        Device attachedDevice = WhisperLinkUtil.getDevice(deviceModel
                .getDevice().getUuid());
        return (attachedDevice != null) ? attachedDevice : deviceModel
                .getDevice();
    }

    /**
     * Resolves the row layout for the current display mode and stores it.
     */
    private static int getLayout(Context context) {
        if (Util.usePopupWindow(context))
            layout = Util.getResIdentifier(context, "layout",
                    "devicepicker_popup_row");
        else
            layout = Util.getResIdentifier(context, "layout",
                    "devicepicker_row");
        return layout;
    }

    private View getRadioButtonView(int position, View convertView,
            ViewGroup parent) {
        DeviceModel deviceModel = getItem(position);

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            convertView = inflater.inflate(layout, null);

            final ViewHolder viewHolder = new ViewHolder();
            // Find the radio button of the row
            viewHolder.radioBtn = (RadioButton) convertView
                    .findViewById(Util.getResIdentifier(context,
                            "id", "radioBtn"));

            convertView.setTag(viewHolder);
        }
        final ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        if (viewHolder.radioBtn != null) {
            // The tag and click listener are rebound each time because recycled rows may have
            // belonged to another device.
            viewHolder.radioBtn.setTag(deviceModel);
            viewHolder.radioBtn.setText(deviceModel.getDevice()
                    .getFriendlyName());
            viewHolder.radioBtn.setChecked(isSelected(deviceModel));
            viewHolder.radioBtn.setOnClickListener(clickListener);
        }
        return convertView;
    }

    /**
     * Returns selected view.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Return AlertDialog radio button layout on top of normal Alert dialog view
        if (Util.useAlertDialog() && isRadioButtonLayout()) {
            // isRadioButtonLayout inflates a row on every call, so each getView pays for one extra
            // inflation.
            return getRadioButtonView(position, convertView, parent);
        }

        return getCheckMarkView(position, convertView, parent);
    }

    /**
     * All selection changes made by a click end here. Listener exceptions are logged and
     * swallowed, so dismissal and refresh still happen.
     */
    private void handleOnClick(DeviceModel deviceModel) {
        View view = null;

        if (container != null) {
            view = container.getView();
        }

        if (!isMultiSelect) {
            // Clearing first keeps at most one device selected in single-select mode.
            removeAllSelection();
            setSelected(deviceModel.getDevice(), true);

            if (listener != null) {
                String uuid = deviceModel.getDevice().getUuid();
                try {
                    listener.onDeviceSelected(view, getDevice(deviceModel),
                            helper.getDevicePrimarySid(uuid));
                } catch (Exception e) {
                    Log.warning(TAG,
                            "error invoking DeviceListListener event", e);
                }
            }

            if (container != null) {
                // Dismissal is posted to the UI thread, so it runs after this method returns.
                Util.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        container.dismissDialog();
                    }
                });
            }

        } else {
            // Multiple select: toggle the clicked device and report the new state
            toggleSelection(deviceModel);
            // Read after the toggle: true reports onDeviceSelected, false reports
            // onDeviceUnselected.
            boolean isSelected = isSelected(deviceModel);
            if (listener != null) {
                String uuid = deviceModel.getDevice().getUuid();
                try {
                    if (isSelected)
                        listener.onDeviceSelected(view,
                                getDevice(deviceModel),
                                helper.getDevicePrimarySid(uuid));
                    else {
                        listener.onDeviceUnselected(view,
                                getDevice(deviceModel),
                                helper.getDevicePrimarySid(uuid));
                    }
                } catch (Exception e) {
                    Log.warning(TAG,
                            "error invoking DeviceListListener event", e);
                }

            }
        }
        // Redraws the rows so checkmarks and radio buttons match the new selection. This also
        // notifies the container.
        notifyDataSetChanged();
    }

    /**
     * Mainly used for handling CheckBox click. In case of RadioButton click, onClickListener is used
     */
    protected void handleOnClick(View view) {
        Log.debug(TAG, "handleOnClick");

        // Clicks are only valid while a container is set. Without one, this throws before any
        // selection changes.
        if (container == null) {
            throw new NullPointerException("DeviceListContainer is null");
        }

        DeviceModel deviceModel = null;
        // Checkmark rows have text1. Radio rows have no text1, so the model is read from the radio
        // button's tag instead.
        if (((ViewHolder) view.getTag()).text1 != null) {
            deviceModel = (DeviceModel) ((ViewHolder) view.getTag()).text1
                    .getTag();
        } else {
            deviceModel = (DeviceModel) ((ViewHolder) view.getTag()).radioBtn
                    .getTag();
        }

        handleOnClick(deviceModel);

    }

    /**
     * From ArrayAdapter
     */
    @Override
    public void notifyDataSetChanged() {
        Log.debug(TAG, "notifyDataSetChanged");
        super.notifyDataSetChanged();
        // The container is notified after the adapter has refreshed its own observers.
        if (container != null) {
            container.onDeviceListChanged();
        }
    }

    /**
     * Call after we dismiss dialog box or hide popupWindow.
     */
    public void onDetachFromWindow() {
        Log.debug(TAG, "onDetachFromWindow");
        helper.onDetachFromWindow();
    }

    /**
     * Unselects the device and removes it from the adapter.
     */
    public void remove(Device device) {
        Log.debug(TAG,
                "remove device:" + WhisperLinkUtil.printDeviceUuid(device));
        // Unselecting first keeps a removed device out of getSelection. Both steps match by UUID
        // through DeviceModel equality.
        setSelected(device, false);
        super.remove(new DeviceModel(device));
    }

    public void setComparator(Comparator<Device> comparator) {
        Log.debug(TAG, "setComparator");
        this.deviceComparator = comparator;
    }

    /**
     * @hide
     */
    void setContainer(DeviceListContainer container) {
        Log.debug(TAG, "setContainer");
        this.container = container;
    }

    /**
     * Use {@link DevicePicker#setCustomFilter(DeviceListFilter)}
     */
    public void setCustomFilter(DeviceListFilter filter) {
        Log.debug(TAG, "setCustomFilter");
        helper.setCustomFilter(filter);
    }

    public void setInitialDevices(List<Device> initialDevices) {
        Log.debug(TAG, "setInitialDevices");
        if (initialDevices == null)
            return;
        // Devices are marked selected even if they are not in the adapter yet. They show as
        // selected once they are added.
        for (Device device : initialDevices) {
            setSelected(device, true);
        }
        notifyDataSetChanged();
    }

    /**
     * Use : {@link DevicePicker#setListener(DeviceListListener)}
     */
    void setListener(DeviceListListener listener) {
        Log.debug(TAG, "setListener");
        this.listener = listener;
    }

    public void setMaxRows(int maxRows) {
        this.maxRows = maxRows;
    }

    /**
     * Use {@link DevicePicker#setMultipleSelect(boolean)}
     */
    void setMultiSelect(boolean isMultiSelect) {
        Log.debug(TAG, "setMultiSelect");
        this.isMultiSelect = isMultiSelect;
    }

    public void setSelected(Device device, final boolean selected) {
        Log.debug(TAG, "setSelected:" + WhisperLinkUtil.printDeviceUuid(device)
                + ";" + selected);
        // Wrapped so that the selection compares by UUID rather than by Device equality.
        final DeviceModel deviceModel = new DeviceModel(device);

        if (selected) {
            // Prevents duplicate entries, since List.add would accept the same UUID twice.
            if (!isSelected(deviceModel)) {
                selectedList.add(deviceModel);
            }
        } else {
            selectedList.remove(deviceModel);
        }

    }

    /**
     * Use {@link DevicePicker#setServiceIds(List)}
     */
    public void setServiceIds(List<String> serviceIds) {
        Log.debug(TAG, "setServiceIds");
        this.helper.setServiceIds(serviceIds);
    }

    /**
     * Populates devices from the default data source. Same as {@link DeviceDataSource#setUp()}
     */
    public void setUp() {
        Log.debug(TAG, "setUp");
        helper.setUp();
    }

    /**
     * @hide
     */
    public void showLocalDevice(boolean showLocalDevice) {
        helper.showLocalDevice(showLocalDevice);
    }

    public void sort() {
        Log.perf(TAG, "DevicePicker_Sort", "Perf Logging", Log.LogHandler.PerfIndicator.START);
        // A null comparator leaves insertion order unchanged. The perf markers are logged either
        // way.
        if (deviceComparator != null)
            sort(deviceComparator);
        Log.perf(TAG, "DevicePicker_Sort", "Perf Logging", Log.LogHandler.PerfIndicator.END);
    }

    /**
     * Releases any previously held resources. Same as {@link DeviceDataSource#tearDown()}
     */
    public void tearDown() {
        Log.debug(TAG, "tearDown");
        helper.tearDown();
    }

    /**
     * @return this current isSelected status of a DeviceModel.
     */
    private boolean isSelected(DeviceModel deviceModel) {
        return selectedList.contains(deviceModel);
    }

    /**
     * Helper function to remove everything from the selected Devices list
     */
    private void removeAllSelection() {
        selectedList.clear();
    }

    /**
     * Flips the selection state of the DeviceModel. This is usually used to implement multiple choice.
     */
    private void toggleSelection(DeviceModel deviceModel) {
        if (isSelected(deviceModel))
            selectedList.remove(deviceModel);
        else
            selectedList.add(deviceModel);
    }

    /**
     * Use {@link DevicePicker#addDeviceDataSource(DeviceDataSource)}
     */
    public void addDataSource(DeviceDataSource deviceDataSource) {
        Log.debug(TAG, "addDataSource");
        this.helper.addDataSource(deviceDataSource);
    }

    /**
     * Use {@link DevicePicker#removeAllDeviceDataSource()}
     */
    public void removeAllDataSource() {
        this.helper.removeAllDataSource();
    }

    public List<Device> getSelection() {
        Log.debug(TAG, "getSelection");
        List<Device> devices = new ArrayList<Device>();
        for (DeviceModel deviceModel : selectedList) {
            // Order follows the order in which devices were selected.
            devices.add(getDevice(deviceModel));
        }
        return devices;
    }

    public List<String> getServiceIdSelection() {
        Log.debug(TAG, "getServiceIdSelection");
        List<String> sids = new ArrayList<String>();
        for (DeviceModel deviceModel : selectedList) {
            // An entry is null when no default data source exists or it has no sid for that UUID.
            sids.add(helper
                    .getDevicePrimarySid(deviceModel.getDevice().getUuid()));
        }
        return sids;
    }

    public int getPosition(Device device) {
        // Returns -1 when no row has the same UUID. The helper relies on this to skip duplicates.
        return super.getPosition(new DeviceModel(device));
    }

    static class ViewHolder {
        protected TextView text1; // Name Text field
        protected TextView text2; // Hidden
        protected RadioButton radioBtn;
        protected ImageView checkmark;
    }

    class ClickListener implements View.OnClickListener {
        private ClickListener() {
        }

        @Override
        public void onClick(View view) {
            Log.debug(TAG, "ClickListener:onClick:" + view);
            // Only gets invoked for a Radio Button
            DeviceModel deviceModel = (DeviceModel) view.getTag();
            handleOnClick(deviceModel);
        }
    };

    public void setTransports(Set<String> transportIds) {
        helper.setTransports(transportIds);
        
    }

    public String getItemServiceId(int position) {
        DeviceModel deviceModel = getItem(position);

        // An empty slot yields a null sid rather than an exception.
        if (deviceModel == null) {
            return null;
        }

        return helper.getDevicePrimarySid(deviceModel.getDevice().getUuid());

    }
    
    private boolean isRadioButtonLayout() {
        // Inflates a throwaway row only to test whether the layout contains a radioBtn view.
        return (((RadioButton) ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(layout, null)
                .findViewById(Util.getResIdentifier(this.context, "id",
                        "radioBtn")) != null));
    }
}
