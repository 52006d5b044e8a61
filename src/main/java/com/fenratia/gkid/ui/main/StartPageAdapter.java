/*
 * Supplies the onboarding pages to a pager, one StartPageFragment per position. Each page combines
 * an HTML title from titles, a subtitle from a string-array resource and a picture resource, and
 * each fragment is built once and then cached.
 */
package com.fenratia.gkid.ui.main;

import android.content.Context;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.fenratia.gkid.R;
import com.fenratia.gkid.ui.base.BaseFragment;

public class StartPageAdapter extends FragmentPagerAdapter {
    /**
     * The page count comes from this array, so the subtitle resource array and picResids must each
     * have at least as many entries, or getItem throws an index error.
     */
    public String[] titles = {
            "<font color='#00B1FF'>AI外教</font>趣味教学",
            "<font color='#00B1FF'>每天15分钟</font>开口学英语",
            "<font color='#00B1FF'>精品绘本</font>免费阅读",
            "<font color='#00B1FF'>商城奖品</font>轻松兑换",
            "Welcome to 星河"
    };
    public String[] subTitles;
    public int[] picResids;
    private BaseFragment[] fragments;

    public StartPageAdapter(Context context, FragmentManager fm) {
        super(fm);
        subTitles = context.getResources().getStringArray(R.array.start_page_subtitles);
        picResids = new int[]{
                R.mipmap.start_page_1,
                R.mipmap.start_page_2,
                R.mipmap.start_page_3,
                R.mipmap.start_page_4,
                R.mipmap.start_page_5
        };
        // The cache has one slot per title, filled lazily by getItem.
        fragments = new BaseFragment[titles.length];
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public Fragment getItem(int position) {
        // Builds a page's fragment on first request and returns the same instance for later calls
        // at that position.
        if (fragments[position] == null) {
            StartPageFragment startPageFragment = new StartPageFragment();
            startPageFragment.setArguments(new StartPageInfo(position, titles[position], subTitles[position], picResids[position]));
            fragments[position] = startPageFragment;
        }
        return fragments[position];
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        // Returns an empty title for every page, because each page shows its own title.
        return "";
    }
}
