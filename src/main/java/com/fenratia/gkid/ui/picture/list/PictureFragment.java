/*
 * Hosts the picture-book tabs. findViews sets the title and finds the pager, the tab strip and the
 * history button; setListeners needs those views, then attaches the tab adapter and opens the
 * first tab. The history button logs a click event and opens PictureHistoryActivity.
 */
package com.fenratia.gkid.ui.picture.list;

import android.content.Intent;
import androidx.viewpager.widget.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.flyco.tablayout.SlidingTabLayout;
import com.fenratia.gkid.R;
import com.fenratia.gkid.ui.base.BaseFragment;
import com.fenratia.gkid.ui.picture.PictureHistoryActivity;
import com.fenratia.gkid.utils.EventTrackHelper;

public class PictureFragment extends BaseFragment {
    public final static String TAG = "PictureFragment";

    ViewPager viewPager;
    SlidingTabLayout tabLayout;
    ImageView historyButton;
    PictureAdapter adapter;

    @Override
    public final void findViews(View rootView) {
        super.findViews(rootView);

        actionBar.setTitle("Brightbook绘本馆");
        viewPager = rootView.findViewById(R.id.viewPager);
        tabLayout = rootView.findViewById(R.id.slidingTabs);
        historyButton = rootView.findViewById(R.id.history);
    }

    @Override
    public final void setListeners() {
        super.setListeners();

        // The child fragment manager is used because the tab fragments live inside this fragment.
        adapter = new PictureAdapter(getContext(), getChildFragmentManager());

        // Keeps up to two pages on each side of the current one alive, so switching tabs does not
        // rebuild their lists.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(adapter);
        tabLayout.setViewPager(viewPager);
        viewPager.setCurrentItem(0);

        historyButton.setOnClickListener((v) -> {
            EventTrackHelper.getInstance().addClick(EventTrackHelper.EventId.Footprint.name());
            startActivity(new Intent(getContext(), PictureHistoryActivity.class));
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_picture;
    }
}
