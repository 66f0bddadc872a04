package com.android.HandySmartTv.CustomView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * Horizontal strip of shortcuts: Gallery lays the adapter's items out in a row, scrolls them and
 * reports item clicks.
 */
@SuppressWarnings("deprecation")
public class HorizontalListView extends Gallery {

	/**
	 * Used for inflation from xml; all layout, scrolling and click handling are Gallery's.
	 */
	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
