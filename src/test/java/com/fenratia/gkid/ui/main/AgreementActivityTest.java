/*
 * Checks both buttons of the consent page. Agreeing stores key_agree as true and finishes with
 * RESULT_OK. Declining finishes with RESULT_CANCELED and leaves key_agree unset.
 */
package com.fenratia.gkid.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.fenratia.gkid.R;
import com.fenratia.gkid.utils.SharedPreferencesHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AgreementActivityTest {

    @Test
    public void agreeStoresConsentAndReturnsOk() {
        AgreementActivity activity = Robolectric.buildActivity(AgreementActivity.class).setup().get();
        activity.findViewById(R.id.tv_agree).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The false default means an absent key reads as no consent.
        assertTrue(SharedPreferencesHelper.getBoolean(activity, "key_agree", false));
    }

    @Test
    public void noFinishesWithoutConsent() {
        AgreementActivity activity = Robolectric.buildActivity(AgreementActivity.class).setup().get();
        activity.findViewById(R.id.tv_no).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        // Reading false with the same default shows nothing was stored.
        assertFalse(SharedPreferencesHelper.getBoolean(activity, "key_agree", false));
    }
}
