package com.fenratia.gkid.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import com.fenratia.gkid.R;
import com.fenratia.gkid.ui.main.MainActivity;
import com.fenratia.gkid.ui.me.MeTestCase;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import okhttp3.mockwebserver.MockResponse;

/**
 * A required update. The app fetches its config once a process (Config.configSignal), so this test
 * runs in a sandbox of its own (the extra instrumented package only sets it apart): a new process
 * whose one fetch answers "update required".
 */
@Config(instrumentedPackages = "forced.update")
public class ForcedUpdateTest extends MeTestCase {

    @Test
    public void onWifiARequiredUpdateBlocksTheAppWithAWayToTheWebsite() throws Exception {
        answer(key -> key.equals("gkids/version/feature")
                ? new MockResponse().setBody("{\"need_to_upgrade\":true,\"suggest_upgrade\":true,\"link\":\"\",\"addition\":{}}") : null);
        MainActivity main = startMain();
        // on mobile data nothing is checked
        network(android.net.ConnectivityManager.TYPE_MOBILE);
        assertFalse(answered.contains("gkids/version/feature"));

        network(android.net.ConnectivityManager.TYPE_WIFI);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertFalse(shadowOf(dialog).isCancelable());
        tap(dialog.findViewById(R.id.image));
        Intent website = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, website.getAction());
        assertEquals("https://www.learnapp.example", website.getDataString());
        assertTrue(dialog.isShowing());
        assertEquals(1, answered.stream().filter("gkids/version/feature"::equals).count());
    }
}
