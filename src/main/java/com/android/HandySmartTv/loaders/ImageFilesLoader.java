/*
 * Queries the media store's external images for the rows in one bucket, returning id, date added,
 * bucket name and bucket id, ordered by id.
 */
package com.android.HandySmartTv.loaders;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;

import com.android.HandySmartTv.model.BaseEntries;

public class ImageFilesLoader extends CursorLoader implements BaseEntries{

	public ImageFilesLoader(Context context, Bundle args) {
		super(context);
		
		Uri baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		String[] projection = new String[] { 
				MediaStore.Images.Media._ID,
				MediaStore.Images.Media.DATE_ADDED,
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
				MediaStore.Images.Media.BUCKET_ID };
		
		String order = MediaStore.Images.Media._ID;
		String selection = MediaStore.Images.Media.BUCKET_ID + " = ?";
		// The bucket id comes from the "bucket_id" string in the bundle and is bound as a
		// parameter rather than pasted into the SQL.
		String[] selectionArgs = { args.getString("bucket_id") };
		
		setUri(baseUri);
		setSelection(selection);
		setProjection(projection);
		setSelectionArgs(selectionArgs);
		setSortOrder(order);
	}
}
