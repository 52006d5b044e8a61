/*
 * Supplies a ViewPager with one VideoFragment per video in its list, passing the video, the course
 * id and the lower-cased video type to each fragment as arguments. Page adds and removes are
 * collected in one shared FragmentTransaction, which instantiateItem or destroyItem begins on
 * first need and finishUpdate commits. setPrimaryItem keeps the current page's fragment marked
 * visible and all others hidden, and switchDisplay toggles that fragment's hint. The course id
 * must be set before pages are created, or those fragments receive a null id.
 */
package com.fenratia.gkid.ui.course.moments;

import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.fenratia.gkid.network.moments.MomentsInfoRsp;

import java.util.ArrayList;
import java.util.List;

public class VerticalViewPagerAdapter extends PagerAdapter {
	private static final String TAG = "MomentsPagerAdapter";

	private String user_course_id;
	private VideoType videoType;
	private FragmentManager fragmentManager;
	private FragmentTransaction mCurTransaction;
	private Fragment mCurrentPrimaryItem = null;
	private List<MomentsInfoRsp.VideoBean> data = new ArrayList<>();

	public VerticalViewPagerAdapter(FragmentManager fragmentManager, VideoType videoType) {
		this.fragmentManager = fragmentManager;
		this.videoType = videoType;
	}

	public void setUser_course_id(String user_course_id) {
		this.user_course_id = user_course_id;
	}

	/**
	 * list must be non-null. Pages already created keep their fragments while their video is
	 * still in the list (see getItemPosition), so a cleared list makes its pages again.
	 */
	public void setUrlList(List<MomentsInfoRsp.VideoBean> list, boolean clear) {
		if (clear) {
			data.clear();
		}
		data.addAll(list);
		notifyDataSetChanged();
	}

	public void switchDisplay(boolean visible) {
		if (mCurrentPrimaryItem != null) {
			mCurrentPrimaryItem.setUserVisibleHint(visible);
		}
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public int getItemPosition(@NonNull Object object) {
		Bundle arguments = ((Fragment) object).getArguments();
		// The fragment's video is found in data by equals. A fragment with no arguments, or whose
		// video is gone, gets POSITION_NONE, so the pager destroys it and builds a new page.
		int index = arguments == null ? -1 : data.indexOf(arguments.getParcelable("MOMENTS"));
		return index < 0 ? POSITION_NONE : index;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The transaction stays open across several instantiate and destroy calls until
		// finishUpdate commits it.
		if (mCurTransaction == null) {
			mCurTransaction = fragmentManager.beginTransaction();
		}

		VideoFragment fragment = new VideoFragment();
		// With an empty list the fragment gets no arguments, and getItemPosition later reports it
		// as POSITION_NONE.
		if (data != null && data.size() > 0) {
			Bundle bundle = new Bundle();
			// Positions past the end wrap around: with 3 videos, position 4 shows video 1.
			if (position >= data.size()) {
				bundle.putParcelable("MOMENTS", data.get(position % data.size()));
				bundle.putString("USER_COURSE_ID", user_course_id);
				bundle.putString("VIDEO_TYPE", videoType.name().toLowerCase());
			} else {
				bundle.putParcelable("MOMENTS", data.get(position));
				bundle.putString("USER_COURSE_ID", user_course_id);
				bundle.putString("VIDEO_TYPE", videoType.name().toLowerCase());

			}
			fragment.setArguments(bundle);
		}
		mCurTransaction.add(container.getId(), fragment, makeFragmentName(container.getId(), position));
		// New pages start hidden, and setPrimaryItem marks only the current one visible.
		fragment.setUserVisibleHint(false);          //对Fragment可见性的相关设置
		return fragment;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		if (mCurTransaction == null) {
			mCurTransaction = fragmentManager.beginTransaction();
		}
		mCurTransaction.detach((Fragment) object);
		mCurTransaction.remove((Fragment) object);
	}


	@Override
	public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
		// A page belongs to the fragment whose root view it is.
		return ((Fragment) object).getView() == view;
	}

	private String makeFragmentName(int viewId, int index) {
		return "android:switcher:" + viewId + index;
	}

	@Override
	public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
		Fragment fragment = (Fragment) object;
		// Hints change only when the primary page differs, not on every call during a scroll.
		if (fragment != mCurrentPrimaryItem) {
			if (mCurrentPrimaryItem != null) {
				mCurrentPrimaryItem.setMenuVisibility(false);
				mCurrentPrimaryItem.setUserVisibleHint(false);
			}
			if (fragment != null) {
				fragment.setMenuVisibility(true);
				fragment.setUserVisibleHint(true);
			}
			mCurrentPrimaryItem = fragment;
		}
	}

	@Override
	public void finishUpdate(ViewGroup container) {
		if (mCurTransaction != null) {
			// The commit runs at once, even after state has been saved, and clearing the field
			// makes the next call start a fresh transaction.
			mCurTransaction.commitNowAllowingStateLoss();
			mCurTransaction = null;

		}
	}
}
