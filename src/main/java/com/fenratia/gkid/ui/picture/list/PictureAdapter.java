/*
 * Backs the picture-book tabs. The number of tabs and their titles come from a string-array
 * resource. Each tab's list fragment is created on first request, told its tab index, and cached
 * so later calls return the same one.
 */
package com.fenratia.gkid.ui.picture.list;

import android.content.Context;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.fenratia.gkid.R;

public class PictureAdapter extends FragmentPagerAdapter {
    String[] tabTitles;
    private PictureListFragment[] fragments;

    public PictureAdapter(Context context, FragmentManager fm) {
        super(fm);

        tabTitles = context.getResources().getStringArray(R.array.picture_tabs);
        fragments = new PictureListFragment[tabTitles.length];
    }

    @Override
    public Fragment getItem(int position) {
        if (fragments[position] == null) {
            fragments[position] = new PictureListFragment();
            // The index selects which book list the fragment loads.
            fragments[position].setArguments(position);
        }

        return fragments[position];
    }

    @Override
    public int getCount() {
        return tabTitles.length;
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return tabTitles[position];
    }
}
