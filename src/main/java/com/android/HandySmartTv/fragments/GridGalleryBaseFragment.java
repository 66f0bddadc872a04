/*
 * Base for the image grid screens. It binds to NewService on resume. When the binder arrives, it
 * registers the subclass's processor with the service's activity handler and restarts one loader.
 * In client mode that loader gets a "loadUrl" built from the service address plus the subclass's
 * method string; in server mode it gets argsLoader. Subclasses must set method, processor and both
 * loader callback fields before the connection completes. Client-side scrolling is mirrored to the
 * other side as ScrollGalleryCommand, and on pause the service is unbound and the loader
 * destroyed.
 */
package com.android.HandySmartTv.fragments;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.HandySmartTv.commands.ScrollGalleryCommand;
import com.android.HandySmartTv.controller.NewService;
import com.android.HandySmartTv.interfaces.InHandlerProcessor;
import com.android.HandySmartTv.tools.SmartApplication;

import net.handysmart.android.launcher.R;

public class GridGalleryBaseFragment extends Fragment implements
		AbsListView.OnScrollListener,ServiceConnection {

	protected static final int LOADER_ID = 0;
	
	protected boolean server = false;
	
	/**
	 * Static, like argsLoader and activity below, so every instance of every subclass shares it
	 * and sees whatever the most recently connected or created fragment stored.
	 */
	protected static NewService mService;
	
	protected static Bundle argsLoader = null;
	
	protected static Activity activity;
	
	protected String method;

	protected LoaderManager.LoaderCallbacks<Cursor> serverLoaderCallbacks;
	protected LoaderManager.LoaderCallbacks<Object> clientLoaderCallbacks;
	/**
	 * First visible position at the last scroll-state change that sent a command; starts at 0.
	 */
	protected int firstItem = 0;

	
	protected InHandlerProcessor processor;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		server = SmartApplication.getInstance().isServerMode();
		activity = getActivity();
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	
	}

	/**
	 * In client mode, sends a scroll gallery command with the newly
	 * reached item whenever the first visible item changes.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		int currentFirstItem = view.getFirstVisiblePosition();
		
		// Acts only when the first position has moved since the last report, in client mode, with
		// a bound service.
		if (firstItem != currentFirstItem && !server && mService != null) {
			int item;
			// Moving back reports the new first visible item and moving forward reports the last
			// visible one, so the reported item is at the leading edge: from 10 to 4 sends 4; from
			// 4 to 10 with 21 last visible sends 21.
			if (firstItem > currentFirstItem) {
				item = currentFirstItem;
			} else {
				item = view.getLastVisiblePosition();
			}
			firstItem = currentFirstItem;
			new ScrollGalleryCommand(mService, item).launch();
		}
	}

	protected String getAddress() {

		return mService != null && mService.getAddress() != null ? ("http://"
				+ mService.getAddress() + ":8089") : "";
	}
	
	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		NewService.NewBinder binder = (NewService.NewBinder) service;
		// While method is still null nothing is loaded and mService is not replaced.
		if (binder != null && method != null) {
			mService = binder.getService();
			mService.getActivityHandler()
					.setInHandlerProcessor(processor);
			
			if (!server) {
				Bundle bundle = new Bundle();
				bundle.putString("loadUrl", getAddress() + method);
				// restartLoader drops any loader already running under LOADER_ID, so each
				// connection starts a fresh load.
				getLoaderManager().restartLoader(LOADER_ID, bundle,
						clientLoaderCallbacks);
			} else {
				getLoaderManager().restartLoader(LOADER_ID, argsLoader,
						serverLoaderCallbacks);
			}
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		mService = null;
	}

	@Override
	public void onResume() {
		super.onResume();
		Intent service = new Intent(getActivity(), NewService.class);
		// Paired with the unbind in onPause, so the service is bound only while resumed and
		// onServiceConnected runs again on every resume.
		getActivity().bindService(service, this, Context.BIND_ALLOW_OOM_MANAGEMENT);
	}
	
	public void checkTheme(RelativeLayout filesBack, LinearLayout foldersBack, TextView text) {
		// A NullPointerException anywhere in this block is caught and ignored, leaving the views
		// as they were.
		try {
			int resource = R.drawable.backgroun_pattern;
			int color = getResources().getColor(R.color.black);
			
			if (SmartApplication.getInstance().isThemeBlack().equals("1")) {
				resource = R.drawable.backgroun_pattern_dark;
				color = getResources().getColor(R.color.white);
			}
			
			// Only one background is set; filesBack takes precedence when both are given.
			if (filesBack != null) {
				filesBack.setBackgroundResource(resource);
			} else if (foldersBack != null) {
				foldersBack.setBackgroundResource(resource);
			}
			if (text != null) {
				text.setTextColor(color);
			}
		} catch (NullPointerException e) {
			
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Exceptions from unbinding or destroying the loader are swallowed, so pausing always
		// completes.
		try {
			getActivity().unbindService(this);
			getLoaderManager().destroyLoader(LOADER_ID);
		} catch (Exception e) {
			
		}
	}
}
