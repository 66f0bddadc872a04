package com.android.HandySmartTv.loaders;

import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;

/**
 * Returns one row per bucket display name, sorted by that name. No projection is set, so all
 * columns come back.
 */
public class ImageFolderLoader extends CursorLoader{

	public ImageFolderLoader(Context context) {
		super(context);
		
		String order = MediaStore.Images.Media.BUCKET_DISPLAY_NAME;

		Uri baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

		// the closing parenthesis ends the WHERE clause so that the images are grouped by folder
		String selection = MediaStore.Images.Media._ID + ") GROUP BY (" + MediaStore.Images.Media.BUCKET_DISPLAY_NAME; 

		setUri(baseUri);
		setSelection(selection);
		setSortOrder(order);
	}

}
