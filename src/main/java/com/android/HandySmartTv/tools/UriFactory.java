package com.android.HandySmartTv.tools;

import android.net.Uri;

import java.util.List;

import net.handysmart.android.launcher.R;

/**
 * Builds the content provider's uris.
 */
public class UriFactory {

	/**
	 * Uri of a table. A change made through it is manual: it is synced to the peer.
	 *
	 * @param table table name.
	 * @return content://authority/table
	 */
	public static Uri createUri(String table) {
		return new Uri.Builder().scheme("content")
				.authority(SmartApplication.getInstance().getString(R.string.authority))
				.appendPath(table).build();
	}

	/**
	 * Uri of a table whose last segment is a number. A change made through it is not synced back.
	 *
	 * @param table table name.
	 * @return content://authority/table/0
	 */
	public static Uri createUriNotManual(String table) {
		return createUri(table).buildUpon().appendPath("0").build();
	}

	/**
	 * Uri of a table for a raw query: the selection is the SQL.
	 *
	 * @param table table name.
	 * @return content://authority/table/raw
	 */
	public static Uri createUriForRaw(String table) {
		return createUri(table).buildUpon().appendPath("raw").build();
	}

	/**
	 * Uri of all the segments but the last.
	 *
	 * @param segments path segments of a uri.
	 * @return content://authority/segments without the last one
	 */
	public static Uri createUriWithoutLast(List<String> segments) {
		Uri.Builder builder = new Uri.Builder().scheme("content")
				.authority(SmartApplication.getInstance().getString(R.string.authority));
		for (String segment : segments.subList(0, segments.size() - 1)) {
			builder.appendPath(segment);
		}
		return builder.build();
	}
}
