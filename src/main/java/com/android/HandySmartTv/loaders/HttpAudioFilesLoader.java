/*
 * Downloads a JSON array of audio file records from a URL and turns each element into an
 * AudioFilesData holding id, album id, display name and path. The result is returned as an Object:
 * the list on success, the JSONException if parsing fails, or the getHtml result unchanged when it
 * was null or an Exception.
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

public class HttpAudioFilesLoader extends AsyncTaskLoader<Object> {
	
	private String loadUrl;	

	public HttpAudioFilesLoader(Context context, Bundle args) {
		super(context);
		loadUrl = args.getString("loadUrl");
	}
	
	@Override
	protected void onStartLoading() {
		super.onStartLoading();
		// Each start forces a fresh download, because no earlier result is cached.
		forceLoad();
	}

	@Override
	public Object loadInBackground() {
		ArrayList<AudioFilesData> data = new ArrayList<AudioFilesData>();
		Object response = HttpClient.getHtml(loadUrl);
		if(response != null && !(response instanceof Exception)) {
			try {
				JSONArray jsonArray = new JSONArray(response.toString());
				for(int i = 0; i < jsonArray.length(); i++) {
					JSONObject json = jsonArray.getJSONObject(i);
					// A missing key or a wrong type in any element throws, so one bad element
					// discards the whole list.
					AudioFilesData entry = new AudioFilesData(json.getLong("_id"), json.getLong("album_id"), 
							json.getString("_display_name"), json.getString("_data"));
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
	 * Holds the data of one audio file.
	 */
	public static class AudioFilesData {
		public long id;
		public long album_id;
		public String name;
		public String data;
		
		public AudioFilesData(long id, long album_id, String name, String data) {
			this.id = id;
			this.album_id = album_id;
			this.name = name;
			this.data = data;
		}
	}

}
