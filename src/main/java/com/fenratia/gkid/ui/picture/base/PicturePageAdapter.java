/*
 * Supplies one picture-book page fragment for each entry of a page list. Each fragment is built
 * through reflection from a given fragment class and cached by position, so the pager gets the
 * same instance back on later calls. The class must be a PicturePageFragment subclass with a
 * public no-argument constructor.
 */
package com.fenratia.gkid.ui.picture.base;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

public class PicturePageAdapter extends FragmentPagerAdapter {
    private Class pageClass;
    List<PicturePageInfo> pageInfos = null;
    private PicturePageFragment[] fragments;

    public PicturePageAdapter(FragmentManager fm, Class pageClass, List<PicturePageInfo> pageInfos) {
        super(fm);

        this.pageClass = pageClass;
        this.pageInfos = pageInfos;

        // The cache is sized once from the list, so the list must not grow after construction.
        fragments = new PicturePageFragment[pageInfos.size()];
    }

    @Override
    public Fragment getItem(int position) {
        if (fragments[position] == null) {
            try {
                fragments[position] = (PicturePageFragment) pageClass.newInstance();
                fragments[position].setArguments(position, pageInfos.get(position));
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            }
        }

        return fragments[position];
    }

    @Override
    public int getCount() {
        return pageInfos.size();
    }
}
