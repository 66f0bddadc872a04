/*
 * Handles a request to remove an app by package name. When the package is installed on this
 * device, run opens the system uninstall screen for it; otherwise it sends a DELETE_APP message
 * carrying the package to the activity handler.
 */
package com.android.HandySmartTv.commandsReceive;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.android.HandySmartTv.controller.HandlerExtension;
import com.android.HandySmartTv.controller.NewService;
import com.android.HandySmartTv.tools.Constants;

import org.json.JSONException;
import org.json.JSONObject;

public class UninstallAppCommandReceive extends AbstractReceiveCommand implements Constants {

    /**
     * Package name from the pack key; null if the key was missing.
     */
    private String pack;

    private final String PACKAGE = "pack";

    public UninstallAppCommandReceive(NewService service, JSONObject jsonObject) {
        super(service);

        try {
            pack = jsonObject.getString(PACKAGE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void run() {

        if (isPackageInstalled(pack, mService)) {

            // The package: scheme tells ACTION_DELETE which app to remove.
            Uri packageUri = Uri.parse("package:" + pack);

            Intent uninstallIntent =
                    new Intent(Intent.ACTION_DELETE, packageUri);
            // Needed because the activity is started from a service context, which has no task of
            // its own.
            uninstallIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mService.startActivity(uninstallIntent);
        } else {
            Handler handler = mService.getActivityHandler();
            Message msg;
            msg = handler.obtainMessage(HandlerExtension.METHODS.DELETE_APP.ordinal());
            Bundle b = new Bundle();
            b.putString("app_package", pack);
            msg.setData(b);
            msg.sendToTarget();
        }
    }

    /**
     * Returns true when the package manager finds the package and false when it throws
     * NameNotFoundException.
     */
    private boolean isPackageInstalled(String packagename, Context context) {
        PackageManager pm = context.getPackageManager();

        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
