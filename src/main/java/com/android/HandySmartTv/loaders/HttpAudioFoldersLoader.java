/*
 * Downloads a JSON array of audio folder records and maps each element's "_id" and "_data" into an
 * AudioFoldersData, with the path stored in folderName. Callers receive an Object and must check
 * its type: an ArrayList on success, the JSONException on a parse error, or otherwise the unparsed
 * getHtml result (null or an Exception).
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

public class HttpAudioFoldersLoader extends AsyncTaskLoader<Object> {
	
	private String loadUrl;	

	public HttpAudioFoldersLoader(Context context, Bundle args) {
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
		ArrayList<AudioFoldersData> data = new ArrayList<AudioFoldersData>();
		Object response = HttpClient.getHtml(loadUrl);
		// An empty JSON array yields an empty list, not null.
		if(response != null && !(response instanceof Exception)) {
			try {
				JSONArray jsonArray = new JSONArray(response.toString());
				for(int i = 0; i < jsonArray.length(); i++) {
					JSONObject json = jsonArray.getJSONObject(i);
					AudioFoldersData entry = new AudioFoldersData(json.getLong("_id"), json.getString("_data"));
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
	public static class AudioFoldersData {
		public long folderId;
		public String folderName;
		
		public AudioFoldersData(long id, String data) {
			folderId = id;
			// folderName receives the "_data" value exactly as it came in the JSON.
			folderName = data;
		}
	}

}
