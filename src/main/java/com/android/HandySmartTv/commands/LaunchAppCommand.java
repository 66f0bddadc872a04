/*
 * Opens an app by package name. In server mode it starts the app on this device; otherwise it
 * writes a launch_app request through the service. When the package has no launch intent, the
 * store listing is opened instead.
 */
package com.android.HandySmartTv.commands;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.android.HandySmartTv.controller.NewService;
import com.android.HandySmartTv.tools.JsonFactory;
import com.android.HandySmartTv.tools.SmartApplication;

import org.json.JSONObject;

public class LaunchAppCommand extends AbstractCommand {

    private final String NAME = "name";
    private String application;

    public LaunchAppCommand(NewService s,
                                 String application) {
        super(s);
        this.application = application;
    }

    @Override
    public void run() {

        // The request is built in both modes but written only outside server mode.
        JSONObject jsonObject = JsonFactory.createRequest();
        JsonFactory.addParams(jsonObject, "method", "launch_app");
        JsonFactory.addParams(jsonObject, NAME, application);

        if(SmartApplication.getInstance().isServerMode()){
            runAppHere(application);
        }else{
            mService.write(jsonObject.toString());
        }
    }

    private void runAppHere(String application){
        Intent launchIntent = mService.getPackageManager().getLaunchIntentForPackage(application);
        // With no launchable activity, for example for a package that isn't installed, it tries
        // the market: scheme first. If no app handles that scheme, it opens the store's web page.
        if (launchIntent==null) {
            launchIntent = new Intent();
            // NEW_TASK is needed because startActivity is called from a service rather than from
            // an activity.
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                launchIntent.setData(Uri.parse("market://details?id=" +application));
                mService.startActivity(launchIntent);
            } catch (ActivityNotFoundException anfe) {
                launchIntent.setData(Uri.parse("http://play.google.com/store/apps/details?id=" +application));
                mService.startActivity(launchIntent);
            }
        } else {
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mService.startActivity(launchIntent);
        }
    }


}
