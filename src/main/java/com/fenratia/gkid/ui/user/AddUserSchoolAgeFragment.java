/*
 * Drives the school-age step, choosing a value from a wheel filled with the school_age string
 * array. initData must load the list before findViews hands it to the wheel. refreshViews selects
 * the stored value's position or, failing that, the first entry, writing it back into childBean.
 * Each wheel selection then overwrites the stored value, so the step counts as complete.
 */
package com.fenratia.gkid.ui.user;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.fenratia.gkid.R;
import com.fenratia.gkid.widget.WheelView;

import java.util.Arrays;
import java.util.List;

/**
 * 添加或更新孩子资料--入学时间
 */
public class AddUserSchoolAgeFragment extends AddUserBaseFragment {
    private static final String TAG = "AddUserSchoolAgeFragmen";

    private WheelView wheelView;

    private List<String> schoolAges;

    @Override
    public final void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // Wheel items, the values stored in childBean and indexOf lookups all use these same
        // strings.
        schoolAges = Arrays.asList(getResources().getStringArray(R.array.school_age));
    }

    @Override
    public final void findViews(View rootView) {
        super.findViews(rootView);
        wheelView = rootView.findViewById(R.id.wheelView);
        wheelView.setOffset(1);
        wheelView.setItems(schoolAges);

        refreshViews();
    }

    @Override
    public final void setListeners() {
        super.setListeners();
        wheelView.setOnWheelViewListener(new WheelView.OnWheelViewListener(){
            @Override
            public void onSelected(int selectedIndex, String item) {
                super.onSelected(selectedIndex, item);
                // Stores the item text itself, not its index.
                childBean.setSchool_age(item);
            }
        });

    }

    @Override
    public boolean isCompleted() {
        // No check is made because refreshViews stores the first entry when no value matches.
        return true;
    }

    private void refreshViews() {
        if(childBean == null) return;
        int index = -1;
        if (!TextUtils.isEmpty(childBean.getSchool_age())){
            index = schoolAges.indexOf(childBean.getSchool_age());
        }

        // Covers an empty value and one missing from the list, e.g. a stale string: indexOf gives
        // -1, so index becomes 0 and that entry is stored.
        if (index < 0) {
            index = 0;
            childBean.setSchool_age(schoolAges.get(index));
        }
        Log.i(TAG, "refreshViews: index = " + index);
        wheelView.setSeletion(index);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_add_user_shool_age;
    }
}
