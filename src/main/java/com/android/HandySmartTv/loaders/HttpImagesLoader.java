/*
 * Downloads a JSON array of image records and keeps only each element's "_id" in an ImageData. The
 * URL and the fetched body are written to the debug log. The returned Object is the id list, the
 * JSONException, or the getHtml result unchanged when it was null or an Exception.
 */
package com.android.HandySmartTv.loaders;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;
import android.util.Log;

import com.android.HandySmartTv.network.HttpClient;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpImagesLoader extends AsyncTaskLoader<Object> {
	
	private String loadUrl;	

	public HttpImagesLoader(Context context, Bundle args) {
		super(context);
		loadUrl = args.getString("loadUrl");
		Log.d("HttpImagesLoader", loadUrl);
	}
	
	@Override
	protected void onStartLoading() {
		super.onStartLoading();
		forceLoad();
	}

	@Override
	public Object loadInBackground() {
		Log.d("HttpImagesLoader", loadUrl);
		ArrayList<ImageData> data = new ArrayList<ImageData>();
		Object response = HttpClient.getHtml(loadUrl);
		if(response != null && !(response instanceof Exception)) {
			// The body is logged only when it was fetched without an error.
			Log.d("HttpImagesLoader", response.toString());
			try {
				JSONArray jsonArray = new JSONArray(response.toString());
				for(int i = 0; i < jsonArray.length(); i++) {
					JSONObject json = jsonArray.getJSONObject(i);
					ImageData entry = new ImageData(json.getLong("_id"));
					data.add(entry);
				}
				response = data;
			} catch (JSONException e) {
				response = e;
				e.printStackTrace();
			}
		}
		return response;
	}
	
	/**
	 * Holds the id of one image.
	 */
	public static class ImageData {
		public long Id;
		
		public ImageData(long id) {
			Id = id;
		}
	}

}
