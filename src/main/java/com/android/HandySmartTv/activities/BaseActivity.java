/*
 * Base activity that locks the screen orientation and keeps NewService bound only between onResume
 * and onPause. Outside server mode, it also registers a network-change receiver on local
 * broadcasts for the same span. When the service connects, the activity gives it to the custom
 * action bar and calls checkConnectionStatus. That call sets the action bar's connection icon and
 * shows or hides the Wi-Fi Direct peers dialog. A peer picked in the dialog comes back through
 * connect and goes to the service.
 */
package com.android.HandySmartTv.activities;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.net.wifi.p2p.WifiP2pDevice;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;

import com.android.HandySmartTv.CustomView.ActionBarCustom;
import com.android.HandySmartTv.broadcastreceivers.NetworkChangesReceiver;
import com.android.HandySmartTv.controller.NewService;
import com.android.HandySmartTv.fragments.WiFiDirectDevicesDialog;
import com.android.HandySmartTv.interfaces.WiFiDirectSelector;
import com.android.HandySmartTv.tools.SmartApplication;

public abstract class BaseActivity extends FragmentActivity implements
		ServiceConnection, WiFiDirectSelector {
	private WiFiDirectDevicesDialog mDirectDialog;

	protected NewService mService;
	private NetworkChangesReceiver mReceiver;

	public ActionBarCustom mActionBar;

	@Override
	protected void onCreate(Bundle b) {
		super.onCreate(b);
		
		SmartApplication app = SmartApplication.getInstance();
		// Tablets are forced to landscape and phones to portrait, before any content is shown.
		int screenOrientaion = app.isTablet() ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
				: ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		setRequestedOrientation(screenOrientaion);

		// In server mode mReceiver stays null, so onResume and onPause skip registering and
		// unregistering it.
		if (!app.isServerMode()) {
			mReceiver = new NetworkChangesReceiver(this);
		}
		createActionBar();
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		Intent i = new Intent(getApplicationContext(), NewService.class);
		// Binding here and unbinding in onPause keeps the bind and unbind calls paired for every
		// resume and pause.
		bindService(i, this, Context.BIND_ALLOW_OOM_MANAGEMENT);

		if (mReceiver != null) {
			LocalBroadcastManager.getInstance(getApplicationContext())
					.registerReceiver(mReceiver, mReceiver.getFilter());
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		unbindService(this);
		
		if (mReceiver != null) { 
		LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mReceiver); 
		}
	}

	protected NewService getService() {
		return mService;
	}

	@Override
	public void onServiceConnected(ComponentName className, IBinder service) {
		// The cast works only because NewService returns its own NewBinder from onBind.
		NewService.NewBinder binder = (NewService.NewBinder) service;
		if (binder != null) {
			mService = binder.getService();

			if (mService != null && mActionBar != null) {
				mActionBar.setService(mService);
			}

			// This runs on every connection, which happens after each resume, so the icon and
			// dialog are refreshed each time.
			checkConnectionStatus();

		}
	}

	@Override
	public void onServiceDisconnected(ComponentName arg0) {
		mService = null;
	}

	/**
	 * Reads mService directly, so it needs a connected service.
	 */
	public void checkConnectionStatus() {
		NewService.State status = mService.getSyncedStatus();
		
		if (mActionBar != null) {
			mActionBar.setConnectionStateIcon(status);
		}
		
		if (mService.getDialogAvailability()) {
			showFoundedDevices();
		} else {
			hideDirectDialog();
		}
	}

	private void showFoundedDevices() {
		// Reuses a dialog the fragment manager still holds under TAG, such as after recreation, so
		// a second dialog is not stacked. The selector is set only on a new instance.
		mDirectDialog = (WiFiDirectDevicesDialog) getFragmentManager().findFragmentByTag(WiFiDirectDevicesDialog.TAG);
		if (mDirectDialog == null) {
			mDirectDialog = new WiFiDirectDevicesDialog();
			mDirectDialog.setWiFiDirectDeviceSelector(this);
		}
		
		// The peer list is pushed on every check, so an open dialog is updated in place.
		mDirectDialog.changeData(mService.getPeersList());
		
		if (!mDirectDialog.isAdded()) {
			mDirectDialog.show(getFragmentManager(), WiFiDirectDevicesDialog.TAG);
		}
	}
	
	private void hideDirectDialog() {
		if (mDirectDialog != null) {
			mDirectDialog.dismiss();
		}
	}

	@Override
	public void connect(WifiP2pDevice device) {
		mService.connect(device);
	}

	/**
	 * Called from onCreate after the receiver is set up. MainActivity calls it again on resume to
	 * rebuild the bar.
	 */
	protected void createActionBar() {
		mActionBar = new ActionBarCustom(this, false);
	}

}
