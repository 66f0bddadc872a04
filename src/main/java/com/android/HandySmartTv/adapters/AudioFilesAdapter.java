/*
 * Builds one list row per audio entry in the cursor, showing a fixed audio icon and the file's
 * display name, coloured for the current theme. Each call inflates a fresh row instead of reusing
 * the view passed in. In server mode it also starts an AudioShortcutTask on a shared pool, handing
 * it the row's holder, the row and the entry's album ID.
 */
package com.android.HandySmartTv.adapters;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.HandySmartTv.asynctasks.AudioShortcutTask;
import com.android.HandySmartTv.tools.SmartApplication;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.handysmart.android.launcher.R;

public class AudioFilesAdapter extends GalleryBaseAdapter {

	/**
	 * At most five shortcut tasks run at once, for all adapters; extra rows wait in the pool's queue.
	 */
	private static ExecutorService mThreadPool = Executors.newFixedThreadPool(5);
	
	public AudioFilesAdapter(Context context, Cursor data) {
		super(context, data);
	}

	// **************************************************************************************************
	// ADAPTER INTERFACE
	// **************************************************************************************************
	@Override
	public View getView(int position, View view, ViewGroup parent) {

		setResource(R.layout.item_line);

		final View newView = newView(context, cursor, parent);
		
		final ViewHolder vh = new ViewHolder();

		// The cursor must sit on this row before the name and album ID columns are read below.
		cursor.moveToPosition(position);

		String name = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME));
		
		vh.imageView = (ImageView) newView.findViewById(R.id.itemImage);
		vh.imageView.setImageResource(R.drawable.audio_item);

		vh.textView = (TextView) newView.findViewById(R.id.itemName);
		if (SmartApplication.getInstance().isThemeBlack().equals("1")) {
			vh.textView.setTextColor(SmartApplication.getInstance().getApplicationContext().getResources().getColor(R.color.white));
		}else {
			vh.textView.setTextColor(SmartApplication.getInstance().getApplicationContext().getResources().getColor(R.color.black));
		}
		vh.textView.setText(name);
		// The tag holds the display name, the same text shown in the row.
		newView.setTag(name);

		// Outside server mode the row keeps the fixed audio icon and no task is started.
		if (!mThreadPool.isShutdown() && SmartApplication.getInstance().isServerMode()) {
			new AudioShortcutTask(context, vh, newView)
			.executeOnExecutor(mThreadPool, cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID)));
		}

		return newView;
	}

	// **************************************************************************************************
	// CLASSES
	// **************************************************************************************************
	public static class ViewHolder {
		
		/**
		 * imageView is public, so code outside this file that receives the holder can set it;
		 * textView is private and reachable only inside this adapter's file.
		 */
		public ImageView imageView;
		private TextView textView;
	}
}
