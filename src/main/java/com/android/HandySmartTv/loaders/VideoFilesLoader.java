/*
 * Queries the media store's external video table for id, display name, path and date added.
 */
package com.android.HandySmartTv.loaders;

import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;

import com.android.HandySmartTv.model.BaseEntries;

public class VideoFilesLoader extends CursorLoader implements BaseEntries{

	public VideoFilesLoader(Context context) {
		super(context);
		
		Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
		String[] projection = new String[] { 
				MediaStore.Video.Media._ID,
				MediaStore.Video.Media.DISPLAY_NAME,
				MediaStore.Video.Media.DATA,
				MediaStore.Video.Media.DATE_ADDED };
		
		// No selection or sort order is set, so all video rows come back in the provider's default
		// order.
		setUri(uri);
    	setProjection(projection);
	}

}
