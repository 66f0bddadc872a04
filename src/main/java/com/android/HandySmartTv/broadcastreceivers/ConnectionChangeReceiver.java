/*
 * Reacts to connectivity broadcasts. When a network is up, it asks the service to set up its
 * network connections again; otherwise it tells the service to disconnect. Nothing happens when
 * the application has no service instance.
 */
package com.android.HandySmartTv.broadcastreceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.android.HandySmartTv.controller.NewService;
import com.android.HandySmartTv.tools.SmartApplication;

public class ConnectionChangeReceiver extends BroadcastReceiver{
	
	private NewService mService;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
        // The service is looked up on each broadcast rather than kept from an earlier one, so a
        // service started later is still found.
        mService = SmartApplication.getInstance().getService();

		if(isNetworkConnected(context) && mService!=null) {
            mService.initNetworkConnections();
		}else{
            if(mService!=null) {
                mService.disconnect();
            }
		}
	}
	
	@SuppressWarnings("deprecation")
	public static boolean isNetworkConnected(Context ctx){
		boolean rv = false;
		ConnectivityManager cm = (ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo netinfo = cm.getActiveNetworkInfo();
		if(netinfo != null && netinfo.isConnectedOrConnecting()) {
			android.net.NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			android.net.NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			android.net.NetworkInfo ethernet = cm.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);
			if((mobile != null && mobile.isConnectedOrConnecting()) || (wifi != null && wifi.isConnectedOrConnecting())
					|| (ethernet != null && ethernet.isConnectedOrConnecting())){
				rv = true;
			}
		}

		return rv;
	}

}
