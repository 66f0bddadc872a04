/*
 * Shows the settings screen built from the pref resource and keeps the app's NewService bound
 * while the screen is in the foreground. Each saved preference change arrives in
 * onSharedPreferenceChanged: switching key_keyboard on opens KeyboardDialog, and any other change,
 * including switching it off, makes the bound service drop and rebuild its network connections.
 * onServiceConnected fills mService and onServiceDisconnected clears it, so the change handler can
 * reach the service only while a connection is live.
 */
package com.android.HandySmartTv.activities;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import com.android.HandySmartTv.controller.NewService;

import net.handysmart.android.launcher.R;

public class PrefActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener, ServiceConnection {

	/**
	 * Null until the binding delivers the service; onSharedPreferenceChanged checks it before each
	 * use.
	 */
	private NewService mService;

	// **************************************************************************************************
	// ACTIVITY LIFECYLE
	// **************************************************************************************************
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addPreferencesFromResource(R.layout.pref);
		// The preference screen saves into the default shared preferences, so registering here
		// makes every edit on this screen reach onSharedPreferenceChanged.
		PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		//bind to service
		Intent service = new Intent(getApplicationContext(), NewService.class);
		// BIND_ALLOW_OOM_MANAGEMENT is the only bind flag; without BIND_AUTO_CREATE among the flags the binding
		// only attaches to a service that is already running.
		bindService(service, this, Context.BIND_ALLOW_OOM_MANAGEMENT);
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Pairs with the bind in onResume, so the binding lasts only while the activity is
		// resumed.
		unbindService(this);
	}

	// **************************************************************************************************
	// LISTENERS
	// **************************************************************************************************
	/*
	 * SharedPreferences.OnSharedPreferenceChangeListener interface
	 * 
	 * @Override
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// The stored value is read back rather than relying on the key alone, so turning the
		// keyboard option off falls through to the reconnect branch below.
		if(key.equals("key_keyboard")
				&& PreferenceManager.getDefaultSharedPreferences(this).getBoolean("key_keyboard", false)) {
			Intent intent = new Intent(this, KeyboardDialog.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
		else if (mService != null) {
			// Without a bound service the change is read when the service next starts.
			mService.disconnect();
			mService.initNetworkConnections();
		}
	}

	/*
	 * ServiceConnection interface
	 * 
	 * @Override
	 */
	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {

		//******************************************************************************************
		//getting Service object
		final NewService.NewBinder myBinder = (NewService.NewBinder) service;

		if (myBinder != null) {
			mService = myBinder.getService();
		}
	}

	/*
	 * ServiceConnection interface
	 * 
	 * @Override
	 */
	@Override
	public void onServiceDisconnected(ComponentName name) {
		mService = null;
	}
}
