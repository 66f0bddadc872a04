/*
 * Callback for showing a titled action bar and hiding it.
 */
package com.android.HandySmartTv.interfaces;

public interface ContextActionBar {
    void showActionBar(String title, String subTitle);
    void hideActionBar();
}
