/*
 * Stand-in: the install service of a Fire TV device (its app store behind the InstallService
 * Thrift service, sid "amzn.wp.install") is not part of this program and can't be had. This one
 * serves the same calls from this device's package manager: the installed version of a package
 * (empty when it is not installed), and an install request handed to the device's app store as a market:// intent.
 */
package com.amazon.whisperplay.service.install;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.amazon.whisperlink.services.DefaultService;

import unnamed.TProcessor;

public class DeviceInstallService extends DefaultService implements InstallService.Iface {
    private final Context mContext;

    public DeviceInstallService(Context context) {
        super("amzn.wp.install");
        mContext = context;
    }

    @Override
    public String getInstalledPackageVersion(String packageId) {
        // An empty version tells the controller that the package is not installed.
        try {
            String version = mContext.getPackageManager().getPackageInfo(packageId, 0).versionName;
            return version != null ? version : "";
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    @Override
    public void installByProductId(String productId) throws InstallException {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + Uri.encode(productId)));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            mContext.startActivity(intent);
        } catch (RuntimeException e) {
            throw new InstallException("No app store to install " + productId);
        }
    }

    @Override
    public TProcessor createProcessor() {
        return new InstallService.Processor<DeviceInstallService>(this);
    }

    @Override
    public Object getProcessorImpl() {
        return this;
    }
}
