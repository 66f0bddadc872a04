/*
 * Downloads a JSON array of video records and maps each element's "_id" and "_display_name" into a
 * VideoData. The type of the returned Object tells the outcome: an ArrayList of VideoData, the
 * JSONException when the body is not a valid array of such objects, or the getHtml result
 * unchanged when it was null or an Exception.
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

public class HttpVideosLoader extends AsyncTaskLoader<Object> {
	
	private String loadUrl;	

	public HttpVideosLoader(Context context, Bundle args) {
		super(context);
		loadUrl = args.getString("loadUrl");
	}
	
	@Override
	protected void onStartLoading() {
		super.onStartLoading();
		forceLoad();
	}

	@Override
	public Object loadInBackground() {
		ArrayList<VideoData> data = new ArrayList<VideoData>();
		Object response = HttpClient.getHtml(loadUrl);
		if(response != null && !(response instanceof Exception)) {
			try {
				JSONArray jsonArray = new JSONArray(response.toString());
				for(int i = 0; i < jsonArray.length(); i++) {
					// getJSONObject throws if an element is not an object, and that ends the whole
					// parse.
					JSONObject json = jsonArray.getJSONObject(i);
					VideoData entry = new VideoData(json.getLong("_id"), json.getString("_display_name"));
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
	 * Holds the data of one video.
	 */
	public static class VideoData {
		public long Id;
		public String name;
		
		public VideoData(long id, String title) {
			Id = id;
			name = title;
		}
	}

}
