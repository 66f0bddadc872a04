/*
 * Queries the media store's external audio table for each row's id and file path, sorted by path;
 * no selection is set, so every audio row is returned.
 */
package com.android.HandySmartTv.loaders;

import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;

public class AudioFoldersLoader extends CursorLoader{

	public AudioFoldersLoader(final Context context) {
		super(context);
		
		String order = MediaStore.Images.Media.DATA;

		Uri baseUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

		String[] projection = new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA };

		setUri(baseUri);
		setProjection(projection);
		setSortOrder(order);
	}

}
