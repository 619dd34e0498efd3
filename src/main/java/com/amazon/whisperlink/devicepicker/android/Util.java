package com.amazon.whisperlink.devicepicker.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amazon.whisperlink.android.util.DeviceUtil;
import com.amazon.whisperlink.util.Log;

import java.lang.reflect.Field;

/**
 *
 * The internal locator for resource.
 *
 */
public class Util {

	private static final String TAG = "Util";

	private static final String RESOURCES_PACKAGE_NAME =
			"com.amazon.whisperlink.devicepicker.android.resources";
	
	/*
	 * Looks up a resource identifier in the separate resources package.
	 * Returns 0 if the resource cannot be found.
	 */
	public static int getResIdentifier(Context context, final String type,
									   final String name) {
		// Resources are looked up in the separate resources package, not the caller's package.
		return getResIdentifier(context, RESOURCES_PACKAGE_NAME, type, name);
	}
	
	/*
	 * Reads the identifier by reflection from the R class of the given package.
	 */
	private static int getResIdentifier(Context context, String packageName,
									   final String type, final String name) {
		// Stays 0 on any lookup failure. Callers treat 0 as "resource missing".
		int identifier = 0;
		
		try {
			// The type names a nested class. For example, type "drawable" resolves to
			// RESOURCES_PACKAGE_NAME + ".R$drawable".
			final Class<?> clazz = Class.forName(packageName + ".R$" + type);
			// getField finds only public fields.
			final Field field = clazz.getField(name);
			// R fields are static, so no instance is passed.
			identifier = field.getInt(null);
		} catch (final IllegalArgumentException e) {
			Log.error(TAG, "error retrieving resource", e);
		} catch (final SecurityException e) {
			Log.error(TAG, "error retrieving resource", e);
		} catch (final IllegalAccessException e) {
			Log.error(TAG, "error retrieving resource", e);
		} catch (NoSuchFieldException e) {
			Log.error(TAG, "error retrieving resource", e);
		} catch (ClassNotFoundException e) {
			Log.error(TAG, "error retrieving resource", e);
		}
		
		Log.debug(TAG, "getResIdentifier:" + type + ":" + name + "=" + identifier);
		return identifier;
	}
	
	/*
	 * Reads an int array resource by reflection from the resources package.
	 * Returns null if it cannot be found.
	 */
	public static int[] getResIntArray(Context context, final String type, final String name) {
		int[] identifiers = null;
		try {
			final Class<?> clazz = Class.forName(RESOURCES_PACKAGE_NAME + ".R$" + type);
			// getDeclaredField searches only this class, not its superclasses.
			final Field field = clazz.getDeclaredField(name);
			identifiers = (int[])field.get(null);
		} catch (final IllegalArgumentException e) {
			Log.error(TAG, "error retrieving resource", e);
		} catch (final SecurityException e) {
			Log.error(TAG, "error retrieving resource", e);
		} catch (final IllegalAccessException e) {
			Log.error(TAG, "error retrieving resource", e);
		} catch (NoSuchFieldException e) {
			Log.error(TAG, "error retrieving resource", e);
		} catch (ClassNotFoundException e) {
			Log.error(TAG, "error retrieving resource", e);
		}
		Log.debug(TAG, "getResIdentifier:" + type + ":" + name + "=" + identifiers);
		return identifiers;
	}
	
	/**
	 * Runs the specified runnable on UI thread.
	 * 
	 * @param runnable
	 */
	public static void runOnUIThread(Runnable runnable) {
		// The runnable is always posted, never run inline, even when already on the main thread.
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(runnable);
	}
	
	/**
	 * Returns whether an alert dialog is used, which is the case on phones.
	 */
	public static boolean useAlertDialog() {
		return DeviceUtil.isPhoneDevice();
	}
	
	/**
	 * Returns whether a popup window is used: only on tablets that define
	 * the popup background drawable resource.
	 */
	public static boolean usePopupWindow(final Context context) {
		// A popup is used only on tablets that ship the popup background drawable. All other
		// devices get a Dialog.
		if (DeviceUtil.isTabletDevice()) {
            if (Util.getResIdentifier(context, ResourceConstants.DRAWABLE,
                    ResourceConstants.POPUP_DESTINATION_PICKER_AMAZON_DARK) != 0) {
                return true;
            } else {
                return false;
            }
		} 
		return false;
	}
}
