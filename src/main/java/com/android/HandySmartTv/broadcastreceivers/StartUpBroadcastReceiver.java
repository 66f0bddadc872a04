/*
 * Starts the background service whenever a broadcast arrives, but only while the application is in
 * server mode; otherwise the broadcast is ignored.
 */
package com.android.HandySmartTv.broadcastreceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.android.HandySmartTv.controller.NewService;
import com.android.HandySmartTv.tools.SmartApplication;

public class StartUpBroadcastReceiver extends BroadcastReceiver{

    @Override
    public void onReceive(Context context, Intent intent) {
        if(SmartApplication.getInstance().isServerMode() ){
            Intent startServiceIntent = new Intent(context,NewService.class);
            context.startService(startServiceIntent);
        }
    }
}
