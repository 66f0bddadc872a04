/*
 * Handles the app's own network_action broadcast by asking the bound activity to recheck its
 * connection status, then logs the Wi-Fi enabled or disabled state carried in the extra. The
 * no-argument constructor leaves both the activity and the filter null, so an instance made that
 * way only logs.
 */
package com.android.HandySmartTv.broadcastreceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.android.HandySmartTv.activities.BaseActivity;

public class NetworkChangesReceiver extends BroadcastReceiver{
	
	public static final String NETWORK_ACTION = "network_action";
	
	private BaseActivity mActivity;
	private IntentFilter mFilter;
	
	public NetworkChangesReceiver(){}
	
	public NetworkChangesReceiver(BaseActivity activity){
		mActivity = activity;
        mFilter = new IntentFilter(NETWORK_ACTION);
	}
	
	public IntentFilter getFilter(){
		return mFilter;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if(mActivity!=null){
			mActivity.checkConnectionStatus();
		}
		// Without the extra the state is WIFI_STATE_UNKNOWN, and neither case logs.
		int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);

		switch(wifiState) {
		    case WifiManager.WIFI_STATE_ENABLED:
		        Log.d("mouse","WIFI STATE ENABLED");
		        break;
		    case WifiManager.WIFI_STATE_DISABLED:
		        Log.d("mouse","WIFI STATE DISABLED");
		        break;
		}
	}
}
