/*
 * Creates a new fragment on each getItem call. FragmentPagerAdapter keeps the fragments it has
 * made, so getItem runs only for a page its manager does not already hold.
 */
package com.galretec.lyriq.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.galretec.lyriq.theme.MyCreationsFragment;
import com.galretec.lyriq.theme.ThemeListFragment;

/**
 * Home pages: 0 the creations, 1 the themes.
 */
public class HomePagerAdapter extends FragmentPagerAdapter {

    public HomePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // Any position other than 0 gets the theme list, but getCount limits positions to 0 and 1.
        return position == 0 ? new MyCreationsFragment() : new ThemeListFragment(true, 2);
    }

    @Override
    public int getCount() {
        return 2;
    }
}
