/*
 * Serves the same seven pages as its parent, but each page is 0.318 of the pager width, so about
 * three are visible at once.
 */
package com.android.HandySmartTv.adapters;

import android.support.v4.app.FragmentManager;

public class ThreePagerAdapter extends PagerAdapter{

    public ThreePagerAdapter (FragmentManager fm) {
        super(fm);
    }

    @Override
    public float getPageWidth(int position) {
        return 0.318f;
    }

}
