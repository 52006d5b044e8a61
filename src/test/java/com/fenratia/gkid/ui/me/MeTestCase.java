package com.fenratia.gkid.ui.me;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenratia.gkid.App;
import com.fenratia.gkid.AppTestCase;
import com.fenratia.gkid.R;
import com.fenratia.gkid.ui.base.H5NativeInteraction;
import com.fenratia.gkid.ui.main.MainActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import backend.BackendServer;
import okhttp3.Protocol;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Steps shared by the Me-tab and background tests: the Me tab, a page opened the way an H5 page or
 * a push opens it, and answers the stand-in has no data for (a 401, no answer at all).
 */
public abstract class MeTestCase extends AppTestCase {

    private MockWebServer overriding;
    /** The keys answered in place of the stand-in, oldest first. */
    protected final List<String> answered = Collections.synchronizedList(new ArrayList<>());

    @After
    public void stopOverriding() throws Exception {
        if (overriding != null) {
            overriding.shutdown();
        }
    }

    /** Taps the Me tab of the main screen and returns the tab's fragment. */
    protected MeFragment showMe(MainActivity main) throws Exception {
        main.findViewById(R.id.navigation_me).performClick();
        waitFor(() -> meFragment(main) != null && meFragment(main).isVisible());
        return meFragment(main);
    }

    private static MeFragment meFragment(MainActivity main) {
        for (androidx.fragment.app.Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MeFragment) {
                return (MeFragment) fragment;
            }
        }
        return null;
    }

    /**
     * Opens page as an H5 page's or a push message's "jump" does (H5NativeInteraction), from the
     * activity on top, with the given Android_param JSON object.
     */
    protected <T extends Activity> T openByH5(Class<T> page, String params) {
        Activity top = App.getInstance().topActivity;
        assertNotNull("no activity on top", top);
        H5NativeInteraction.parse(top, "{\"action\":\"jump\",\"Android_page\":\"" + page.getName()
                + "\",\"Android_param\":" + params + "}");
        return next(top, page);
    }

    /** Clicks a view as a tap would, after the main looper has caught up. */
    protected static void tap(View view) {
        assertNotNull(view);
        view.performClick();
    }

    /**
     * Answers in place of the stand-in on 127.0.0.1:443: a request whose key (path without "/" or "/api/")
     * the function answers gets that answer, any other the stand-in's own.
     */
    protected void answer(Function<String, MockResponse> answers) throws Exception {
        server.close();
        BackendServer standIn = server;
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty(BackendServer.KEYSTORE_PROPERTY))) {
            keyStore.load(in, BackendServer.STORE_PASSWORD.toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, BackendServer.STORE_PASSWORD.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keyManagers.getKeyManagers(), null, null);
        overriding = new MockWebServer();
        // the stand-in's sockets, so that shutdown ends connections still being answered
        overriding.setServerSocketFactory(new BackendServer.ServerSockets());
        overriding.useHttps(context.getSocketFactory(), false);
        // HTTP/1.1 as the stand-in speaks it: its answers are keyed by the Host header
        overriding.setProtocolNegotiationEnabled(false);
        overriding.setProtocols(Collections.singletonList(Protocol.HTTP_1_1));
        overriding.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String key = request.getRequestUrl().encodedPath().replaceFirst("^/(api/)?", "");
                MockResponse own = answers.apply(key);
                if (own != null) {
                    answered.add(key);
                }
                return own != null ? own : standIn.dispatch(request);
            }
        });
        overriding.start(InetAddress.getByAddress("localhost", new byte[]{127, 0, 0, 1}), 443);
    }

    /** The last request the stand-in received for key. */
    protected BackendServer.Call last(String key) {
        BackendServer.Call found = null;
        for (BackendServer.Call call : server.requests()) {
            if (call.key.equals(key)) {
                found = call;
            }
        }
        assertNotNull("no request to " + key, found);
        return found;
    }

    /** Lets the main looper run and lays the activity's views out on a phone-sized window. */
    protected static void layout(Activity activity) {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View decor = activity.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
    }

    /** The text view under root that shows exactly text. */
    protected static TextView withText(View root, String text) {
        TextView found = findText(root, text);
        assertNotNull("no view shows " + text, found);
        return found;
    }

    private static TextView findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Connects the device to a network of type (ConnectivityManager.TYPE_*), as Android announces it. */
    protected static void network(int type) {
        android.net.ConnectivityManager connectivity = (android.net.ConnectivityManager)
                App.getInstance().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, type, 0, true, android.net.NetworkInfo.State.CONNECTED));
        App.getInstance().sendBroadcast(new android.content.Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
