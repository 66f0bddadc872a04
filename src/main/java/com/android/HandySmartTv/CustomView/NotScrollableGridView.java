package com.android.HandySmartTv.CustomView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * GridView that takes the full height of its rows instead of scrolling, so it can sit inside a
 * ScrollView.
 */
public class NotScrollableGridView extends GridView {

	public NotScrollableGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Measures with an unbounded AT_MOST height, so every row is laid out.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// MAX_VALUE >> 2 is the largest size a MeasureSpec can hold, because its top two bits
		// carry the mode.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
