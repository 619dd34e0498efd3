/*
 * Starts the target package in one of three ways, chosen from the inherited action and service
 * fields. When both are null it opens the package's default launch activity; when action is set it
 * starts the named activity class; otherwise it starts the named service class. If both are set,
 * action wins.
 */
package com.amazon.whisperlink.core.android;

import android.content.Intent;

import com.amazon.whisperlink.platform.AbstractServiceDescription;
import com.amazon.whisperlink.platform.ServiceDescriptionParameters;
import com.amazon.whisperlink.util.Log;

public class ServiceDescription extends AbstractServiceDescription {

    public ServiceDescription(ServiceDescriptionParameters parameters) {
        super(parameters);
    }

    @Override
    public void startService() {
        if (action == null && service == null) {
            Log.info("ServiceDescription", "Launching " + targetPackage + " with default launch intent");

            Intent startBridge = baseContext.getPackageManager().getLaunchIntentForPackage(targetPackage);
            // getLaunchIntentForPackage returns null when the package has no launchable activity,
            // and nothing is started then.
            if (startBridge == null) {
                Log.info("ServiceDescription", "No launch intent found for " + targetPackage);
                return;
            }
            baseContext.startActivity(startBridge);
        } else if (action != null) {
            Log.info("ServiceDescription", "Launching " + targetPackage + " with custom action launch " + action);
            Intent startActionIntent = new Intent();
            // Starting an activity from a context that is not an Activity requires
            // FLAG_ACTIVITY_NEW_TASK.
            startActionIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActionIntent.setClassName(targetPackage, action);
            baseContext.startActivity(startActionIntent);
        } else {
            Log.info("ServiceDescription", "Launching " + targetPackage + " with custom service launch " + service);
            Intent startServiceIntent = new Intent();
            startServiceIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startServiceIntent.setClassName(targetPackage, service);
            baseContext.startService(startServiceIntent);
        }
    }
}
