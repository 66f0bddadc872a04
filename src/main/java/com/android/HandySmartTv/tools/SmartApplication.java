package com.android.HandySmartTv.tools;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.android.HandySmartTv.controller.NewService;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.acra.ACRA;
import org.acra.annotation.ReportsCrashes;

/**
 * Application of the launcher. Knows whether the app runs on the Smart TV (server) or on the
 * phone (client), keeps the application-wide state and a reference to the running
 * {@link NewService}.
 * Crash reports are collected by ACRA but sent nowhere: no form, uri or mail is set.
 */
@ReportsCrashes(formKey = "")
public class SmartApplication extends Application {

	/**
	 * The running application, set when it is constructed, because the content provider is
	 * created before {@link #onCreate()}.
	 */
	private static SmartApplication instance;

	/**
	 * The running service, kept from the binding made in {@link #onCreate()}.
	 */
	private NewService mService;

	/**
	 * Whether the peer has synchronised with this device.
	 */
	private volatile boolean mConnectionStatus;

	/**
	 * Count of the shortcut opens.
	 */
	private int mTimesOpened;

	public SmartApplication() {
		// Runs before any ContentProvider.onCreate, so providers can already call getInstance.
		instance = this;
	}

	/**
	 * @return the running application.
	 */
	public static SmartApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// ACRA is set up first so crashes in the following setup are recorded.
		ACRA.init(this);
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));

		// Without BIND_AUTO_CREATE: attaches to the service that the content provider started.
		bindService(new Intent(this, NewService.class), new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				NewService.NewBinder binder = (NewService.NewBinder) service;
				// getService returns null until this callback has run.
				if (binder != null) {
					mService = binder.getService();
				}
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				// Cleared when the service's process dies; callers must check getService for null.
				mService = null;
			}
		}, Context.BIND_ALLOW_OOM_MANAGEMENT);
	}

	/**
	 * App is installed on Smart TV device when the UI mode type is television. This device will
	 * be server.
	 *
	 * @return true on a TV.
	 */
	public boolean isServerMode() {
		// Only the type bits are compared; the night mode bits are masked out.
		return (getResources().getConfiguration().uiMode & Configuration.UI_MODE_TYPE_MASK)
				== Configuration.UI_MODE_TYPE_TELEVISION;
	}

	/**
	 * @return true for a large or extra-large screen.
	 */
	public boolean isTablet() {
		// The size is an ordered value: small < normal < large < xlarge, so >= large covers large
		// and xlarge.
		return (getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	/**
	 * @return the theme preference: "1" for the dark theme, "0" (default) for the light one.
	 */
	public String isThemeBlack() {
		return PreferenceManager.getDefaultSharedPreferences(this).getString("key_theme", "0");
	}

	/**
	 * Counts one shortcut open.
	 *
	 * @return the number of shortcut opens, this one included.
	 */
	public int getTimesOpened() {
		// Pre-increment, so the first call returns 1. Held in memory only: it starts again from 0
		// in each new process.
		return ++mTimesOpened;
	}

	/**
	 * @return the "key_keyboard" preference: whether this app's keyboard is used.
	 */
	public boolean isKeyboardOn() {
		return PreferenceManager.getDefaultSharedPreferences(this).getBoolean("key_keyboard", false);
	}

	/**
	 * @return true once the peer has synchronised with this device.
	 */
	public boolean getConnectionStatus() {
		return mConnectionStatus;
	}

	/**
	 * @param connectionStatus whether the peer has synchronised with this device.
	 */
	public void setConnectionStatus(boolean connectionStatus) {
		// volatile, so a status set on one thread is seen by reads on another.
		mConnectionStatus = connectionStatus;
	}

	/**
	 * Sends the text to the action bar's search line.
	 *
	 * @param text search text.
	 * @param position caret position in the text.
	 */
	public void setSearchBoxText(String text, int position) {
		Intent intent = new Intent("actionbar");
		intent.putExtra("key", text);
		intent.putExtra("position", position);
		// Local broadcast: only receivers in this process registered for "actionbar" get the text.
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	/**
	 * @return the running service, or null when it is not bound.
	 */
	public NewService getService() {
		return mService;
	}

	/**
	 * @param packageName package of an installed application.
	 * @param context context to reach the package manager.
	 * @return the application's icon, or null when the package is not installed.
	 */
	public static Drawable getIconFromPackageName(String packageName, Context context) {
		try {
			return context.getPackageManager().getApplicationIcon(packageName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}
}
