/*
 * Downloads a JSON array of image buckets and turns each element's "bucket_id" and
 * "bucket_display_name" into an ImageFoldersData. As in the other HTTP loaders, the returned
 * Object is the list, the JSONException, or the unchanged null or Exception from
 * HttpClient.getHtml.
 */
package com.android.HandySmartTv.loaders;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;

import com.android.HandySmartTv.network.HttpClient;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpImagesFoldersLoader extends AsyncTaskLoader<Object> {
	
	private String loadUrl;	

	public HttpImagesFoldersLoader(Context context, Bundle args) {
		super(context);
		loadUrl = args.getString("loadUrl");
	}
	
	@Override
	protected void onStartLoading() {
		super.onStartLoading();
		// Because forceLoad runs on every start, returning to the screen downloads the list again.
		forceLoad();
	}

	@Override
	public Object loadInBackground() {
		ArrayList<ImageFoldersData> data = new ArrayList<ImageFoldersData>();
		Object response = HttpClient.getHtml(loadUrl);
		if(response != null && !(response instanceof Exception)) {
			try {
				JSONArray jsonArray = new JSONArray(response.toString());
				for(int i = 0; i < jsonArray.length(); i++) {
					JSONObject json = jsonArray.getJSONObject(i);
					// bucket_id is read as a long; a non-numeric value throws JSONException, and
					// the caller gets the exception instead of a partial list.
					ImageFoldersData entry = new ImageFoldersData(json.getLong("bucket_id"), 
							json.getString("bucket_display_name"));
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
	 * Holds a resulting set of folder data.
	 */
	public static class ImageFoldersData {
		public long folderId;
		public String folderName;
		
		public ImageFoldersData(long id, String imageBucket) {
			folderId = id;
			folderName = imageBucket;
		}
	}

}
