/*
 * Supplies the step fragments and titles for the add-child flow, with the step count taken from a
 * string array of titles. A position's fragment is created on its first request and cached, so the
 * same instance is returned afterwards. Positions 0 to 4 map in order to AddUserSexFragment,
 * AddUserNameFragment, AddUserBirthdayFragment, AddUserSchoolAgeFragment and
 * AddUserAvatarFragment.
 */
package com.fenratia.gkid.ui.user;

import android.content.Context;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.fenratia.gkid.R;

public class AddUserInfoAdapter extends FragmentPagerAdapter {

    String[] stepTitles;
    private AddUserBaseFragment[] fragments;

    public AddUserInfoAdapter(Context context, FragmentManager fm) {
        super(fm);
        stepTitles = context.getResources().getStringArray(R.array.add_user_info_steps);
        fragments = new AddUserBaseFragment[stepTitles.length];
    }

    @Override
    public AddUserBaseFragment getItem(int position) {
        // Any other position within the array leaves the slot null, and null is returned.
        if (fragments[position] == null) {
            switch (position) {
                case 0:
                    fragments[position] = new AddUserSexFragment();
                    break;
                case 1:
                    fragments[position] = new AddUserNameFragment();
                    break;
                case 2:
                    fragments[position] = new AddUserBirthdayFragment();
                    break;
                case 3:
                    fragments[position] = new AddUserSchoolAgeFragment();
                    break;
                case 4:
                    fragments[position] = new AddUserAvatarFragment();
                    break;
            }
        }
        return fragments[position];
    }

    @Override
    public int getCount() {
        return stepTitles.length;
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return stepTitles[position];
    }
}
