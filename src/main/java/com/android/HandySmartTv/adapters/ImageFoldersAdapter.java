/*
 * Fills a grid with image folders straight from a MediaStore cursor. newView inflates a
 * grid_image_folder cell, and bindView fills it with the bucket's display name, coloured for the
 * theme, and tags it with the bucket ID.
 */
package com.android.HandySmartTv.adapters;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore.Images.ImageColumns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.android.HandySmartTv.tools.SmartApplication;

import net.handysmart.android.launcher.R;

public class ImageFoldersAdapter extends CursorAdapter {

	public ImageFoldersAdapter(Context context, Cursor c) {
		// The flag registers a content observer on the cursor, so changes to its data reach
		// onContentChanged.
		super(context, c, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		TextView folder = (TextView) view.findViewById(R.id.imgFolderName);
		// Only "1" selects white text; any other value gives black.
		if (SmartApplication.getInstance().isThemeBlack().equals("1")) {
			folder.setTextColor(SmartApplication.getInstance().getApplicationContext().getResources().getColor(R.color.white));
		}else {
			folder.setTextColor(SmartApplication.getInstance().getApplicationContext().getResources().getColor(R.color.black));
			}
		String name = cursor.getString(cursor.getColumnIndex(ImageColumns.BUCKET_DISPLAY_NAME));
		String folderId = cursor.getString(cursor.getColumnIndex(ImageColumns.BUCKET_ID));

		view.setTag(folderId);
		folder.setText(name);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return LayoutInflater.from(context).inflate(R.layout.grid_image_folder, parent, false);
	}
}
