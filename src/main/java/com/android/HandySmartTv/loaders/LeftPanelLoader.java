/*
 * Loads the shortcut rows for the left panel from the "shortcuts" content URI: those whose deleted
 * flag is not 1 and whose left_panel_previous_id is zero or more, in ascending order of that
 * column.
 */
package com.android.HandySmartTv.loaders;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.CursorLoader;

import com.android.HandySmartTv.model.ShortcutsEntries;
import com.android.HandySmartTv.tools.UriFactory;

public class LeftPanelLoader extends CursorLoader implements ShortcutsEntries{

	public LeftPanelLoader(Context context) {
		super(context);
		
		Uri uri = UriFactory.createUri("shortcuts");
		
		String selection = "deleted" + " != ? AND " + "left_panel_previous_id"
				+ " >= ?";
		
		String[] selectionArgs = new String[] { String.valueOf(1), String.valueOf(0) };
		
		String sortOrder = "left_panel_previous_id" + " ASC ";
		
		setUri(uri);
		setSelection(selection);
		setSelectionArgs(selectionArgs);
		setSortOrder(sortOrder);
	}

}
