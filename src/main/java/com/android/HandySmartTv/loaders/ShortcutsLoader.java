/*
 * Loads shortcut rows from the "shortcuts" content URI ordered by previous_id ascending, with ties
 * broken by the newest timestamp first.
 */
package com.android.HandySmartTv.loaders;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.CursorLoader;

import com.android.HandySmartTv.model.ShortcutsEntries;
import com.android.HandySmartTv.tools.UriFactory;

public class ShortcutsLoader extends CursorLoader implements ShortcutsEntries{

	public ShortcutsLoader(Context context, int fragmentNumber) {
		super(context);
		
		Uri uri = UriFactory.createUri("shortcuts");
		
		String selection = "deleted" + " != ? AND " + "fragment"
				+ " = ?";
		
		// Leaves out rows with deleted = 1 and keeps only those for the given fragment number.
		String[] selectionArgs = new String[] { String.valueOf(1), String.valueOf(fragmentNumber) };
		
		String sortOrder = "previous_id" + " ASC " + "," + "timestamp" + " DESC ";
		
		setUri(uri);
		setSelection(selection);
		setSelectionArgs(selectionArgs);
		setSortOrder(sortOrder);
	}
	
	/**
	 * The caller's selection and arguments are used as given; no deleted filter is added here, so
	 * callers must include one if they need it.
	 */
	public ShortcutsLoader(Context context, String selection, String[] selectionArgs) {
		super(context);
		
		Uri uri = UriFactory.createUri("shortcuts");
		
		String sortOrder = "previous_id" + " ASC " + "," + "timestamp" + " DESC ";
		
		setUri(uri);
		setSelection(selection);
		setSelectionArgs(selectionArgs);
		setSortOrder(sortOrder);
	}

}
