/*
 * Hosts an order's detail screen as tabbed pages in a ViewPager, with the tab titles taken from a
 * string array. launch passes the order as JSON in the "order" extra, which the pages read back
 * from the activity's intent. Page 0 shows delivery and shipments, and the other pages show the
 * course order. When a result for request code 1 arrives, onActivityResult parses the address it
 * carries and hands it to page 0's changeAddress.
 */
package com.fenratia.gkid.ui.me.order;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.flyco.tablayout.SlidingTabLayout;
import com.fenratia.gkid.R;
import com.fenratia.gkid.network.user.Address;
import com.fenratia.gkid.network.user.Order;
import com.fenratia.gkid.ui.base.BaseActivity;
import com.fenratia.gkid.ui.base.BaseFragment;
import com.fenratia.gkid.utils.JsonUtils;
import com.fenratia.gkid.utils.LogUtil;
import com.google.gson.Gson;

public class SystemCourseOrderActivity extends BaseActivity {

    public ViewPager viewPager;
    public SystemCourseOrderPageAdapter pageAdapter;
    public SlidingTabLayout slidingTabs;
    public ImageView backButton;

    private static String TAG = "SystemCourseOrderActivity";

    private static final int REQ_CODE_SELECT_ADDRESS = 1;

    /**
     * Serializes the order with Gson so both fragment types can parse it back from the intent.
     */
    public static void launch(Activity activity, Order model) {
        Intent intent = new Intent(activity, SystemCourseOrderActivity.class);
        intent.putExtra("order", new Gson().toJson(model));
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_system_course_order;
    }

    @Override
    public void findViews() {
        super.findViews();

        viewPager = findViewById(R.id.viewPager);
        slidingTabs = findViewById(R.id.slidingTabs);
        // The adapter reads the tab titles and sizes its fragment cache in its constructor.
        pageAdapter = new SystemCourseOrderPageAdapter(this, getSupportFragmentManager());

        // Keeps up to two pages on each side of the current one alive, so switching tabs does not
        // recreate them.
        viewPager.setOffscreenPageLimit(2);

        viewPager.setAdapter(pageAdapter);
        // The tab strip is attached after the adapter is set, since it reads the pager's pages and
        // titles.
        slidingTabs.setViewPager(viewPager);

        viewPager.setCurrentItem(0);

        backButton = findViewById(R.id.iv_back);

        backButton.setOnClickListener(new BackClickListener(this));

    }


    /**
     * Hands the picked address to the delivery tab. instantiateItem returns the instance the fragment
     * manager holds for position 0, creating one if none exists yet.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.d(TAG, "onActivityResult");
        if (requestCode == REQ_CODE_SELECT_ADDRESS) {
            // A cancelled result, missing data or an empty jsonAddress leaves the address
            // unchanged.
            if (resultCode == RESULT_OK && data != null) {
                String jsonAddress = data.getStringExtra("jsonAddress");
                LogUtil.d(TAG, "onActivityResult " + jsonAddress);
                if (!TextUtils.isEmpty(jsonAddress)) {
                    Address model = (Address) JsonUtils.fromJson(jsonAddress, Address.class);
                    // startUpdate and finishUpdate wrap instantiateItem as a pager update would,
                    // so any fragment transaction it opens is committed before changeAddress runs.
                    pageAdapter.startUpdate(viewPager);
                    SystemCourseExpressFragment fragment = (SystemCourseExpressFragment) pageAdapter.instantiateItem(viewPager, 0);
                    pageAdapter.finishUpdate(viewPager);
                    fragment.changeAddress(model);
                }
            }
        }
    }

    public class SystemCourseOrderPageAdapter extends FragmentPagerAdapter {

        /**
         * Fragments created on demand by getItem, with one slot per tab title, so getCount and the
         * cache always have the same length.
         */
        private BaseFragment[] fragments;

        public String[] titles;

        public SystemCourseOrderPageAdapter(Context context, FragmentManager fm) {
            super(fm);
            titles = context.getResources().getStringArray(R.array.system_course_order_tabs);
            fragments = new BaseFragment[titles.length];
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public Fragment getItem(int position) {

            // Position 0 must stay the delivery fragment, because onActivityResult casts
            // the item at position 0 to it.
            if (fragments[position] == null) {
                if (position == 0) {
                    fragments[position] = new SystemCourseExpressFragment();
                } else {
                    fragments[position] = new SystemCourseOrderFragment();
                }
            }

            return fragments[position];
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }

}
