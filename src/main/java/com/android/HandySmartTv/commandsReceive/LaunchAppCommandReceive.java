/*
 * Starts an installed application named by its package in the incoming JSON, or opens
 * ServiceDialog with that package name when the package manager gives no launch intent for it. The
 * package name is read in the constructor and used only in run().
 */
package com.android.HandySmartTv.commandsReceive;

import android.content.Intent;

import com.android.HandySmartTv.activities.ServiceDialog;
import com.android.HandySmartTv.controller.NewService;
import com.android.HandySmartTv.tools.Constants;
import com.android.HandySmartTv.tools.SmartApplication;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Execute job to launch application.
 */
public class LaunchAppCommandReceive extends AbstractReceiveCommand
        implements Constants {
    /**
     * Application name key
     */
    private final String NAME = "name";
    /**
     * launching application name
     */
    private String application;

    /**
     * Launch job construct
     * @param service server service.
     * @param jObject socket IO response message.
     */
    public LaunchAppCommandReceive(NewService service, JSONObject jObject) {
        super(service);
        try {
            application = jObject.getString(NAME);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void run() {
        // getLaunchIntentForPackage returns null when the package is not installed or has no
        // launcher entry, which selects the dialog branch below.
        Intent launchThis = mService.getPackageManager().getLaunchIntentForPackage(application);
        if (launchThis == null) {
            Intent dialog = new Intent(Intent.ACTION_MAIN);
            dialog.setClass(SmartApplication.getInstance(), ServiceDialog.class);
            // Starting an activity from a context that is not an Activity needs
            // FLAG_ACTIVITY_NEW_TASK; the same flag is added in both launch branches below.
            dialog.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            dialog.putExtra("package", application);
            mService.startActivity(dialog);
        } else {
            // A fixed launcher package name gets its own branch here; it receives the same flag
            // and start call as any other package.
            if (application.equals("net.handysmart.android.launcher")) {
                launchThis.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mService.startActivity(launchThis);
            } else {
                launchThis.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mService.startActivity(launchThis);
            }
        }
    }
}
