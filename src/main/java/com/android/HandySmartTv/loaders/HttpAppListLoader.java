/*
 * Fetches the body at a URL given in the loader arguments on a background thread and hands the
 * unparsed result of HttpClient.getHtml to the caller. onStartLoading forces a load on each start,
 * so no result is kept across starts. AppData is a plain holder for one app entry's fields.
 */
package com.android.HandySmartTv.loaders;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;
import android.util.Log;

import com.android.HandySmartTv.network.HttpClient;

public class HttpAppListLoader extends AsyncTaskLoader<Object> {
	
	public static final int LOADER_ID = 1011;
	private String loadUrl;	

	public HttpAppListLoader(Context context, Bundle args) {
		super(context);
		// The bundle must hold a "loadUrl" string; a null bundle throws here.
		loadUrl = args.getString("loadUrl");
	}
	
	@Override
	protected void onStartLoading() {
		super.onStartLoading();
		forceLoad();
	}

	@Override
	public Object loadInBackground() {
		Object response = HttpClient.getHtml(loadUrl);
		Log.d("AppListLoader", String.valueOf(response));
		if(response != null && response instanceof Exception){
		}
		return response;
	}
	
	/**
	 * Holds the data of one app entry.
	 */
	public static class AppData {
		public int _id;
		public String name;
		public String image;
		public String package_name;
		public int paid;
		public int fragment;
		public int previous_id;
		public int left_panel_previous_id;
		public int deleted;
	}

}
