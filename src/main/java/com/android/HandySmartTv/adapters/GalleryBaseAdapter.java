package com.android.HandySmartTv.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the local gallery adapters: keeps the context and the cursor it was built with and
 * inflates the row layout set by setResource. Subclasses fill their rows in getView.
 */
public abstract class GalleryBaseAdapter extends CursorAdapter {

	protected Context context;
	protected Cursor cursor;
	/**
	 * Zero until setResource is called; newView inflates this id, so setResource must come before
	 * the first row is created.
	 */
	private int resource;

	public GalleryBaseAdapter(Context context, Cursor cursor) {
		super(context, cursor, 0);
		this.context = context;
		// Holds the cursor given here; a cursor swapped in later through CursorAdapter does not
		// change this field.
		this.cursor = cursor;
	}

	/**
	 * Sets the layout that newView inflates.
	 */
	public void setResource(int layout) {
		resource = layout;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return LayoutInflater.from(context).inflate(resource, parent, false);
	}

	/**
	 * Nothing to bind here: the subclasses bind each row in their getView.
	 */
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
	}
}
