/*
 * Fills a grid with local images from a MediaStore cursor, one grid_item cell per row. Each cell
 * shows a placeholder and then the row's mini thumbnail, read from MediaStore on the calling
 * thread. The cell is tagged with the image ID as a string.
 */
package com.android.HandySmartTv.adapters;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.HandySmartTv.controller.NewService;

import net.handysmart.android.launcher.R;

public class ImageFilesAdapter extends GalleryBaseAdapter
{
	// **************************************************************************************************
	// CONSTRUCTOR
	// **************************************************************************************************
	public ImageFilesAdapter(Context context, Cursor data, NewService mService)
	{
		super(context, data);
	}

	// **************************************************************************************************
	// ADAPTER INTERFACE
	// **************************************************************************************************
	@Override
	public View getView(int position, View viewItem, ViewGroup parent)
	{
		setResource(R.layout.grid_item);

		View newView = viewItem;
		if (newView == null)
		{
			// Only a missing cell is inflated; recycled cells are refilled below.
			newView = newView(context, getCursor(), parent);
		}

		// On a closed cursor the cell is returned as it is, with no image or tag changes.
		if (!getCursor().isClosed())
		{
			getCursor().moveToPosition(position);

			ImageView image = (ImageView) newView.findViewById(R.id.thumbImage);
			image.setImageResource(R.drawable.preview);

			final int originalId = getCursor().getInt(getCursor().getColumnIndex(MediaStore.Images.ImageColumns._ID));
			// The thumbnail is read synchronously, so getView does not return until MediaStore has
			// supplied it.
			Bitmap mini_image = MediaStore.Images.Thumbnails.getThumbnail(
					context.getContentResolver(), originalId, MediaStore.Images.Thumbnails.MINI_KIND, null);
			image.setImageBitmap(mini_image);

			newView.setTag(String.valueOf(originalId));
		}

		return newView;
	}
}
