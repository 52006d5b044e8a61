/*
 * Hosts the order screen, made of a ViewPager of order lists tied to a SlidingTabLayout and a back
 * button. findViews builds the page adapter, sets it on the pager, and then links the tabs to the
 * pager before selecting the first page. The page adapter takes its tab count and titles from a
 * string array resource and creates each page fragment lazily on first request.
 */
package com.fenratia.gkid.ui.me.order;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.core.ui.me.order.listener.BackClickListener2;

import com.flyco.tablayout.SlidingTabLayout;
import com.fenratia.gkid.R;
import com.fenratia.gkid.ui.base.BaseActivity;
import com.fenratia.gkid.ui.base.BaseFragment;

public class MyOrderV2Activity extends BaseActivity {

    public ViewPager viewPager;
    public SlidingTabLayout slidingTabs;
    public ImageView backButton;

    public MyOrderV2PageAdapter pageAdapter;

    /**
     * Starts this screen from the given activity with no extras.
     */
    public static void launch(Activity activity) {
        Intent intent = new Intent(activity, MyOrderV2Activity.class);
        activity.startActivity(intent);
    }

    @Override
    public void findViews() {
        super.findViews();
        viewPager = findViewById(R.id.viewPager);
        slidingTabs = findViewById(R.id.slidingTabs);
        pageAdapter = new MyOrderV2PageAdapter(this, getSupportFragmentManager());
        // Keeps up to two pages on each side of the current one alive, so the order fragments keep
        // their loaded lists while the user switches tabs.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(pageAdapter);
        slidingTabs.setViewPager(viewPager);
        viewPager.setCurrentItem(0);
        backButton = findViewById(R.id.iv_back);
        backButton.setOnClickListener(new BackClickListener2(this));
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_my_order_v2;
    }

    public class MyOrderV2PageAdapter extends FragmentPagerAdapter {

        public String[] tabTitles;
        private BaseFragment[] fragments;

        public MyOrderV2PageAdapter(@NonNull Context context, @NonNull FragmentManager fm) {
            super(fm);
            // The tab count and titles both come from this string array, and the fragment cache is
            // sized to match it.
            tabTitles = context.getResources().getStringArray(R.array.my_order_tabs);
            fragments = new BaseFragment[tabTitles.length];
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            // Each page is created once and cached. Position 0 is the course order list, and every
            // other position gets an OtherOrderFragment.
            if (fragments[position] == null) {
                if (position == 0) {
                    fragments[position] = new CourseOrderFragment();
                } else {
                    fragments[position] = new OtherOrderFragment();
                }
            }
            return fragments[position];
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }
    }
}
