package com.android.HandySmartTv.loaders;

import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;

/**
 * Lists the audio files that sit directly in one folder, sorted by display name; rows are grouped
 * by _ID through the selection string.
 */
public class AudioFilesLoader extends CursorLoader{

	public AudioFilesLoader(Context context, String path) {
		super(context);
		
		String sortSelection = MediaStore.Audio.Media.DISPLAY_NAME;
		
		Uri membersUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
	
		// files directly inside the folder, not in its subfolders; the closing
		// parenthesis ends the WHERE clause so that a GROUP BY can be appended
		String selection = MediaStore.Audio.Media.DATA + " LIKE ? AND " + MediaStore.Audio.Media.DATA + " NOT LIKE ?"
    			+ ") GROUP BY (" + MediaStore.Audio.Media._ID;
		
		// For path "/music/rock/" the first pattern matches "/music/rock/a.mp3" and the second
		// excludes "/music/rock/live/b.mp3". A path without a trailing slash would also match
		// sibling folders.
		String[] selectionArgs = { path + "%", path + "%/%" };
		
		String[] projection = { MediaStore.Audio.Media._ID, MediaStore.Audio.Media.ALBUM_ID,
				MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.DATA };
		
		setUri(membersUri);
		setProjection(projection);
		setSelection(selection);
		setSelectionArgs(selectionArgs);
		setSortOrder(sortSelection);
	}

}
