/*
 * Turns a cursor of audio files into a list of their distinct parent folders. The constructor
 * walks the whole cursor once, cuts each file's path down to its folder path and keeps each folder
 * the first time it appears, in cursor order. getCount and getView then work from that list rather
 * than from the cursor rows. Each row shows the folder's last name segment and carries its full
 * path as its tag.
 */
package com.android.HandySmartTv.adapters;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.HandySmartTv.controller.NewService;
import com.android.HandySmartTv.tools.SmartApplication;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import net.handysmart.android.launcher.R;

public class AudioFoldersAdapter extends GalleryBaseAdapter {

	//list of audio folders 
	private ArrayList<String> folders;


	// **************************************************************************************************
	// CONSTRUCTOR
	// **************************************************************************************************
	public AudioFoldersAdapter(Context context, Cursor data, NewService mService, boolean add_initiation) {
		super(context, data);

		folders=new ArrayList<String>();
		List<String> audio_data = new LinkedList<String>();
		List<String> audio_id = new LinkedList<String>();
		// An empty cursor counts as after-last, so the loop never runs and the adapter shows no
		// rows.
		data.moveToFirst();
		while (!data.isAfterLast()) {
			int music_column_index = data.getColumnIndex(MediaStore.Audio.Media.DATA);
			String pathAudio = data.getString(music_column_index);
			String[] arname= pathAudio.split("/");
			// Only the last segment, the file name, is cut: "/a/song/song" gives "/a/song/".
			String name=pathAudio.substring(0, pathAudio.length()-arname[arname.length-1].length());
			// contains scans the list, so the walk takes time in proportion to files times folders
			// found.
			if (!folders.contains(name)) {
				int id_column_index = data.getColumnIndex(MediaStore.Audio.Media._ID);
				folders.add(name);
				audio_data.add(pathAudio);
				audio_id.add(data.getString(id_column_index));
			}
			data.moveToNext();
		}

	}


	// **************************************************************************************************
	// ADAPTER INTERFACE
	// **************************************************************************************************
	@Override
	public int getCount() {
		return folders.size();
	}

	@Override
	public View getView(int position, View viewItem, ViewGroup parent) {

		setResource(R.layout.folder_line);

		View newView = viewItem;
		if (newView == null)
			newView = newView(context, cursor, parent);

		TextView folderName = (TextView) newView.findViewById(R.id.folderName);
		if (SmartApplication.getInstance().isThemeBlack().equals("1")) {
			folderName.setTextColor(SmartApplication.getInstance().getApplicationContext().getResources().getColor(R.color.white));
		}else {
			folderName.setTextColor(SmartApplication.getInstance().getApplicationContext().getResources().getColor(R.color.black));
			}
		String path=folders.get(position);
		// split drops trailing empty strings, so "/a/song/" gives "", "a", "song" and the row
		// shows "song".
		String[] arname= path.split("/");
		String name=arname[arname.length-1];
		folderName.setText(name);
		newView.setTag(path);

		return newView;
	}

}
