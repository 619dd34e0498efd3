/*
 * Deprecated view that serves as a button for the device picker. Each constructor creates a
 * DevicePicker bound to this view, so setters can be called before the view is attached, and each
 * public method forwards to that picker. Attaching to a window starts the picker and sets the
 * button's icon, content description and click handler. Detaching tears the picker down.
 */
package com.amazon.whisperlink.devicepicker.android;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.util.Log;

import java.util.Comparator;
import java.util.List;
import java.util.Set;

@Deprecated
public class DeviceListButton extends View {

    /**
     * Kept so the attach step can look up resources by name without calling getContext() again.
     */
    private Context context;

    private static final String TAG = "DeviceListButton";

    private DevicePicker devicePicker;

    public DeviceListButton(Context context) {
        super(context);
        init(context);
    }

    public DeviceListButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DeviceListButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Shared by all three constructors, so the picker field is never null once construction
     * finishes.
     */
    private void init(Context context) {
        this.context = context;
        this.devicePicker = new DevicePicker(context, this);
    }

    public void addDeviceDataSource(DeviceDataSource deviceDataSource) {
        devicePicker.addDeviceDataSource(deviceDataSource);
    }

    /**
     * Sets up the picker, background, description and click handling when attached to a window.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The picker is notified only after the base View has finished its own attach work.
        devicePicker.onAttachedToWindow();
        // Resource ids are resolved by name at runtime through Util rather than through generated
        // R constants.
        int drawableResId = Util.getResIdentifier(context, "drawable",
                "ic_whisperplay");

        //Button Background needs to be set to the image above.
        setBackground(getContext().getResources().getDrawable(
                drawableResId));
        setContentDescription(context.getString(Util.getResIdentifier(context,
                "string", "fling_button_content_description")));

        // Registered on every attach and replaces any earlier listener, so a click always reaches
        // the picker with this button as the view.
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                devicePicker.onClick(DeviceListButton.this);
            }
        });
    }

    /**
     * Lets callers send a click from some other view to the picker.
     */
    public void onClick(View v) {
        devicePicker.onClick(v);
    }

    @Override
    protected void onDetachedFromWindow() {
        Log.debug(TAG, "onDetachedFromWindow");
        // The picker is torn down before the base View detaches, so nothing the picker holds
        // outlives the attached view.
        tearDown();
        super.onDetachedFromWindow();
    }

    public void removeAllDeviceDataSource() {
        devicePicker.removeAllDeviceDataSource();
    }

    public void setComparator(Comparator<Device> deviceComparator) {
        devicePicker.setComparator(deviceComparator);
    }

    public void setCustomFilter(DeviceListFilter filter) {
        devicePicker.setCustomFilter(filter);
    }

    public void setInitialDevices(List<Device> initialDevices) {
        devicePicker.setInitialDevices(initialDevices);
    }

    public void setListener(DeviceListListener listener) {
        devicePicker.setListener(listener);
    }

    public void setMaxRows(int maxRows) {
        devicePicker.setMaxRows(maxRows);
    }

    public void setMultipleSelect(boolean isMultiSelect) {
        devicePicker.setMultipleSelect(isMultiSelect);
    }

    public void setServiceIds(List<String> serviceIds) {
        devicePicker.setServiceIds(serviceIds);
    }

    public void setSubTitleText(String subTitleText) {
        devicePicker.setSubTitleText(subTitleText);
    }

    public void setTitleText(String titleText) {
        devicePicker.setTitleText(titleText);
    }

    /**
     * @hide
     */
    public final void setTransports(Set<String> transportIds) {
        devicePicker.setTransports(transportIds);
    }

    /**
     * @hide
     */
    public void showLocalDevice(boolean showLocalDevice) {
        devicePicker.showLocalDevice(showLocalDevice);
    }

    public void tearDown() {
        Log.debug(TAG, "tearDown");
        devicePicker.tearDown();
    }
}
