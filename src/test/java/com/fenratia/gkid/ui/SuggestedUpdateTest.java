/*
 * Drives a suggested, not forced, update from the config answer to the installer. The config names
 * a package link and its MD5; on Wi‑Fi the app downloads the package to the external cache, offers
 * it in a dialog, and a tap starts an install intent with a content URI. Later MainActivity starts
 * reuse the kept file while its MD5 matches and download it again once it does not, which the
 * answered list counts. waitForOffer tells each new offer apart by requiring a dialog other than
 * the previous one.
 */
package com.fenratia.gkid.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import com.fenratia.gkid.App;
import com.fenratia.gkid.R;
import com.fenratia.gkid.ui.main.MainActivity;
import com.fenratia.gkid.ui.me.MeTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;

import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;

/**
 * A suggested update. In a sandbox of its own, as ForcedUpdateTest: the process's one config fetch
 * answers "update suggested", with the package's link and md5.
 */
@Config(instrumentedPackages = "suggested.update")
public class SuggestedUpdateTest extends MeTestCase {

    /**
     * The served package; its MD5 is computed in the test, so the advertised checksum always
     * matches what the server sends.
     */
    private static final byte[] PACKAGE = "the next version".getBytes(StandardCharsets.UTF_8);

    @Test
    public void onWifiTheUpdateIsDownloadedOfferedAndKeptWhileItsMd5Matches() throws Exception {
        // BigInteger with signum 1 reads the 16 digest bytes as a positive number, and %032x pads
        // it to 32 hex digits, keeping leading zeros that a plain toString(16) would drop.
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(PACKAGE)));
        // Serves only the config and the package; every other key gets null from this function.
        answer(key -> key.equals("gkids/version/feature")
                ? new MockResponse().setBody("{\"need_to_upgrade\":false,\"suggest_upgrade\":true,"
                + "\"link\":\"https://app.eduapp.example/static/LearnApp.apk\",\"addition\":{\"md5\":\"" + md5 + "\"}}")
                : key.equals("static/LearnApp.apk") ? new MockResponse().setBody(new Buffer().write(PACKAGE)) : null);
        startMain();
        network(android.net.ConnectivityManager.TYPE_WIFI);
        // With null as the previous dialog, any showing offer counts.
        Dialog offer = waitForOffer(null);
        File download = new File(App.getInstance().getExternalCacheDir(), "LearnApp.apk");
        // The downloaded file must hold exactly the served bytes.
        assertArrayEquals(PACKAGE, Files.readAllBytes(download.toPath()));

        tap(offer.findViewById(R.id.tv_update));
        Intent install = shadowOf(App.getInstance()).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installer gets the package MIME type and a content URI, not a file path.
        assertEquals("content", install.getData().getScheme());

        // the next start offers the kept package: its md5 matches, nothing is downloaded again
        Robolectric.buildActivity(MainActivity.class).setup();
        // Passing the first offer makes the wait require a fresh dialog from this new start.
        waitForOffer(offer);
        // Still one download: the matching kept file was offered without fetching it again.
        assertEquals(1, answered.stream().filter("static/LearnApp.apk"::equals).count());

        // a package that no longer matches is downloaded again
        Files.write(download.toPath(), "broken".getBytes(StandardCharsets.UTF_8));
        // The dialog now showing becomes the one the next offer must differ from.
        Dialog second = ShadowDialog.getLatestDialog();
        Robolectric.buildActivity(MainActivity.class).setup();
        waitForOffer(second);
        // The broken file fails the MD5 check, so a second download happens and restores the
        // package bytes.
        assertEquals(2, answered.stream().filter("static/LearnApp.apk"::equals).count());
        assertArrayEquals(PACKAGE, Files.readAllBytes(download.toPath()));
    }

    /**
     * Waits for a showing dialog that differs from previous and holds the update button, so other
     * dialogs do not count; assertNotSame repeats that check on the returned dialog.
     */
    private Dialog waitForOffer(Dialog previous) throws Exception {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog() != previous
                && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_update) != null);
        Dialog offer = ShadowDialog.getLatestDialog();
        assertNotSame(previous, offer);
        return offer;
    }
}
