/*
 * Follows the launcher on first and later starts. A new install passes the guide pager and the
 * consent page before reaching MainActivity, whose home list and banner fill from the fake server.
 * A later start opens MainActivity directly, and a SwitchTabEvent posted on EventBus moves it off
 * the home tab.
 */
package com.fenratia.gkid.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.fenratia.gkid.AppTestCase;
import com.fenratia.gkid.R;
import com.fenratia.gkid.ui.course.CourseFragment;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTestCase {

    @Test
    public void newInstallGoesThroughGuideAndConsentToMainWithTheServedHome() throws Exception {
        StartPageActivity launcher = Robolectric.buildActivity(StartPageActivity.class).setup().get();
        ViewPager guide = launcher.findViewById(R.id.vp_guide);
        assertEquals(View.VISIBLE, guide.getVisibility());
        assertEquals(5, guide.getAdapter().getCount());
        // The guide has five pages, index 0 to 4, and the start button is tapped from the last
        // one.
        guide.setCurrentItem(4);
        launcher.findViewById(R.id.tv_start).performClick();

        // Consent is started for result, so its intent is read from the for-result queue and then
        // built as its own activity.
        Intent consent = shadowOf(launcher).getNextStartedActivityForResult().intent;
        assertEquals(AgreementActivity.class.getName(), consent.getComponent().getClassName());
        AgreementActivity agreement = Robolectric.buildActivity(AgreementActivity.class, consent).setup().get();
        agreement.findViewById(R.id.tv_agree).performClick();
        // The agreement's OK is handed back by hand; on it the launcher goes on to MainActivity.
        shadowOf(launcher).receiveResult(consent, Activity.RESULT_OK, null);

        MainActivity main = next(launcher, MainActivity.class);
        assertTrue(main.isHomeShowing());
        RecyclerView courses = main.findViewById(R.id.rv_home);
        // The home list fills asynchronously, to three courses from the fake server.
        waitFor(() -> courses.getAdapter().getItemCount() == 3);
        ConvenientBanner<?> banner = main.findViewById(R.id.cb_banner);
        // ConvenientBanner keeps its pager as child 0. The pager's adapter is null until banner
        // data arrives, which is why the wait checks for it.
        ViewPager pages = (ViewPager) banner.getChildAt(0);
        waitFor(() -> pages.getAdapter() != null && pages.getAdapter().getCount() == 2);
    }

    @Test
    public void secondStartGoesStraightToMainAndSwitchesTabs() throws Exception {
        MainActivity main = startMain();
        assertTrue(main.isHomeShowing());

        // Tab index 1 is the course tab, and the switch happens asynchronously.
        EventBus.getDefault().post(new SwitchTabEvent(1));
        waitFor(() -> !main.isHomeShowing());
        CourseFragment course = null;
        // Looks for the CourseFragment among the attached fragments. course stays null if none was
        // added, which the assertion catches.
        for (androidx.fragment.app.Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof CourseFragment) {
                course = (CourseFragment) fragment;
            }
        }
        assertTrue(course != null && course.isVisible());
        assertFalse(main.isFinishing());
    }
}
