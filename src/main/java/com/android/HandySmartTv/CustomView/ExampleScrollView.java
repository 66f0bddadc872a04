package com.android.HandySmartTv.CustomView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.android.HandySmartTv.interfaces.OnFlingListener;

/**
 * ScrollView that reports each fling to a listener, so a page's fling can be repeated on the
 * other device.
 */
public class ExampleScrollView extends ScrollView {

	private OnFlingListener mListener;

	public ExampleScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnFlingListener(OnFlingListener listener) {
		mListener = listener;
	}

	/**
	 * Flings as a ScrollView does and passes the velocity on to the listener, if one is set.
	 */
	@Override
	public void fling(int velocityY) {
		// The local fling starts first; the listener then gets the same velocity, which is
		// negative upward and positive downward.
		super.fling(velocityY);
		// Without a listener the view flings like a plain ScrollView.
		if (mListener != null) {
			mListener.onFling(velocityY);
		}
	}
}
