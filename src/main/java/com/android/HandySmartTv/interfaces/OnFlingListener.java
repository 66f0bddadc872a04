/*
 * Callback told the start position when a fling gesture happens.
 */
package com.android.HandySmartTv.interfaces;

public interface OnFlingListener {
    void onFling(int startPosition);
}
