package com.android.HandySmartTv.CustomView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * HorizontalScrollView that reports its scroll changes to a listener.
 */
public class CustomHorizontalScrollView extends HorizontalScrollView {

	/**
	 * Null until setOnScrollViewListener is called; scrolling still works, it just isn't reported.
	 */
	private OnScrollViewListener mListener;

	/**
	 * Called with the new and the old scroll position on every scroll change.
	 */
	public static interface OnScrollViewListener {
		/**
		 * l and t are the new scroll offsets, oldl and oldt the previous ones.
		 */
		void onScrollChanged(CustomHorizontalScrollView v, int l, int t, int oldl, int oldt);
	}

	public CustomHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnScrollViewListener(OnScrollViewListener listener) {
		mListener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// The scroll is applied by super before the listener is told, so the view already shows
		// the new position.
		if (mListener != null) {
			mListener.onScrollChanged(this, l, t, oldl, oldt);
		}
	}
}
