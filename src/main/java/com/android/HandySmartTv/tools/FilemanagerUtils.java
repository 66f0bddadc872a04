package com.android.HandySmartTv.tools;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.ImageView;

import java.io.InputStream;

/**
 * Decodes the audio pictures sized for the views that show them.
 */
public class FilemanagerUtils {

	/**
	 * @param context context to reach the media store.
	 * @param albumId id of the album.
	 * @param target view that shows the picture.
	 * @return the album art of the album, or null when it has none.
	 */
	public static Bitmap decodeAlbumBitmap(Context context, long albumId, ImageView target) {
		ContentResolver resolver = context.getContentResolver();
		Uri uri = ContentUris.withAppendedId(
				Uri.parse("content://media/external/audio/albumart"), albumId);
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// First pass reads only the picture size, so no pixels are allocated.
			options.inJustDecodeBounds = true;
			InputStream in = resolver.openInputStream(uri);
			BitmapFactory.decodeStream(in, null, options);
			in.close();

			sizeFor(options, target);
			in = resolver.openInputStream(uri);
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
			in.close();
			return bitmap;
		} catch (Exception e) {
			// Any failure, including an album with no art, gives null.
			return null;
		}
	}

	/**
	 * @param resources resources holding the picture.
	 * @param resId id of the picture.
	 * @param target view that shows the picture.
	 * @return the picture.
	 */
	public static Bitmap decodeDefaultAlbumBitmap(Resources resources, int resId, ImageView target) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(resources, resId, options);

		sizeFor(options, target);
		return BitmapFactory.decodeResource(resources, resId, options);
	}

	/**
	 * Halves the picture while it stays at least as large as the view, and turns the options
	 * from reading the bounds to decoding.
	 */
	private static void sizeFor(BitmapFactory.Options options, ImageView target) {
		options.inSampleSize = 1;
		// A view not laid out yet (width or height 0) keeps the full size. E.g. 1000x800 into
		// 200x150: 500x400 and 250x200 still fit, 125 is below 200, so inSampleSize is 4.
		while (target.getWidth() > 0 && target.getHeight() > 0
				&& options.outWidth / (options.inSampleSize * 2) >= target.getWidth()
				&& options.outHeight / (options.inSampleSize * 2) >= target.getHeight()) {
			options.inSampleSize *= 2;
		}
		// Without this the second decode again returns only bounds and no bitmap.
		options.inJustDecodeBounds = false;
	}
}
