package com.fenratia.gkid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.fenratia.gkid.audio.GkidEval;
import com.fenratia.gkid.audio.MediaPlayerHelper;
import com.fenratia.gkid.audio.VadRecordHelper;
import com.fenratia.gkid.network.NetworkApi;
import com.fenratia.gkid.network.user.Config;
import com.fenratia.gkid.network.user.LoginReq;
import com.fenratia.gkid.network.user.LoginRsp;
import com.fenratia.gkid.network.user.SmsReq;
import com.fenratia.gkid.ui.main.MainActivity;
import com.fenratia.gkid.ui.main.StartPageActivity;
import com.fenratia.gkid.utils.SharedPreferencesHelper;
import com.selnetix.vadlib.VadJni;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.Callable;
import java.util.function.UnaryOperator;
import java.util.stream.Stream;

import backend.BackendServer;

/**
 * Base of the job tests: the app on Robolectric against the backend stand-in, which answers from the
 * tests' own data (src/test/resources/backend).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected BackendServer server;

    @Before
    public void startServer() throws Exception {
        // NetworkApi is a singleton that outlives each test's App: start signed out
        NetworkApi.getInstance().saveLoginRsp(App.getInstance(), null);
        // a fresh EventBus, as a new process has: the old one keeps earlier tests' screens, and its
        // main-thread poster may wait forever for a looper message that an earlier test's end dropped
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        // the recorder, player and voice detector are singletons too: as a new process has them
        GkidEval.getInstance().cancelEval();
        VadRecordHelper.getInstance().getListenerManager().clear();
        MediaPlayerHelper.getInstance().stop();
        VadJni.init(Config.defaultConfig.getEval_config().getVad_mode());
        server = BackendServer.start(new File("src/test/resources/backend"));
    }

    @After
    public void stopServer() throws Exception {
        server.close();
    }

    /** Runs the main looper and waits, for at most 30 s (a loaded machine is slow), until the condition holds. */
    protected void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 600; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        fail("condition not met in 30 s");
    }

    /** Starts the launcher as a returning user (guide seen, consent given): it opens the main screen. */
    protected MainActivity startMain() {
        SharedPreferencesHelper.saveBoolean(App.getInstance(), "StartPageGuided", true);
        SharedPreferencesHelper.saveBoolean(App.getInstance(), "key_agree", true);
        StartPageActivity launcher = Robolectric.buildActivity(StartPageActivity.class).setup().get();
        return next(launcher, MainActivity.class);
    }

    /** Creates the activity that {@code from} started, as the system would, and checks its class. */
    protected <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started by " + from.getClass().getSimpleName(), intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** Signs in through the app's own SMS login calls, as LoginCodeActivity does. */
    protected LoginRsp signIn(String phone) {
        NetworkApi.getInstance().sendSms(new SmsReq(phone)).blockingFirst();
        LoginRsp loginRsp = NetworkApi.getInstance().login(new LoginReq(phone, server.smsCode(phone))).blockingFirst();
        NetworkApi.getInstance().saveLoginRsp(App.getInstance(), loginRsp);
        return loginRsp;
    }

    /**
     * Restarts the stand-in on a copy of the tests' data in which the answer of key is changed
     * (change gives the new text, or null for no answer).
     */
    protected void serveChanged(String key, UnaryOperator<String> change) throws Exception {
        server.close();
        Path from = Paths.get("src/test/resources/backend");
        Path copy = Files.createTempDirectory("backend");
        try (Stream<Path> files = Files.walk(from)) {
            for (Path each : (Iterable<Path>) files::iterator) {
                Path target = copy.resolve(from.relativize(each).toString());
                if (Files.isDirectory(each)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(each, target);
                }
            }
        }
        Path answer = copy.resolve(key + ".json");
        String changed = change.apply(new String(Files.readAllBytes(answer), StandardCharsets.UTF_8));
        if (changed == null) {
            Files.delete(answer);
        } else {
            Files.write(answer, changed.getBytes(StandardCharsets.UTF_8));
        }
        server = BackendServer.start(copy.toFile());
    }
}
