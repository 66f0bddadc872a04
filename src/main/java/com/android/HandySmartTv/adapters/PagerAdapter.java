/*
 * Supplies a view pager with seven category pages. Each position from 0 to 6 maps to a single
 * fragment type, created through that fragment's getInstance().
 */
package com.android.HandySmartTv.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.android.HandySmartTv.fragments.PagerFragmentApplications;
import com.android.HandySmartTv.fragments.PagerFragmentAudio;
import com.android.HandySmartTv.fragments.PagerFragmentChannels;
import com.android.HandySmartTv.fragments.PagerFragmentGame;
import com.android.HandySmartTv.fragments.PagerFragmentPhoto;
import com.android.HandySmartTv.fragments.PagerFragmentShops;
import com.android.HandySmartTv.fragments.PagerFragmentVideo;

public class PagerAdapter extends FragmentPagerAdapter{

    /**
     * Returned by getCount, and it must match the switch cases 0 to 6, since any other position
     * falls through and returns null.
     */
    private int fragmentAmount = 7;

    public PagerAdapter (FragmentManager fm) {
        super(fm);
    }


    @Override
    public Fragment getItem(int i) {
        Fragment f = null;
            // Page order is video, applications, channels, game, photo, audio, shops.
            // FragmentPagerAdapter calls getItem only when it has no fragment for that position
            // yet.
            switch (i) {
                case 0:
                    f = new PagerFragmentVideo().getInstance();
                    break;
                case 1:
                    f = new PagerFragmentApplications().getInstance();
                    break;
                case 2:
                    f = new PagerFragmentChannels().getInstance();
                    break;
                case 3:
                    f = new PagerFragmentGame().getInstance();
                    break;
                case 4:
                    f = new PagerFragmentPhoto().getInstance();
                    break;
                case 5:
                    f = new PagerFragmentAudio().getInstance();
                    break;
                case 6:
                    f = new PagerFragmentShops().getInstance();
                    break;
        }
        return f;
    }


    @Override
    public int getCount() {
        return fragmentAmount;
    }
}
