package com.fenratia.gkid;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenratia.gkid.ui.main.StartPageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): the app on its host. Robolectric creates App from the manifest, this
 * starts the manifest's launcher with the backend stand-in running on stubs/server/data, starts what
 * the app asks to start as the system would, then prints the activity shown and its visible texts
 * and saves a PNG of the screen to target/start.png. Not a test: run it by name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        try (BackendServer ignored = BackendServer.start(new File("stubs/server/data"))) {
            Activity shown = Robolectric.buildActivity(StartPageActivity.class).setup().get();
            for (int i = 0; i < 20; i++) {
                Thread.sleep(200);
                shadowOf(Looper.getMainLooper()).idle();
                Intent next = shadowOf(shown).getNextStartedActivity();
                if (next != null) {
                    ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                            Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
                    shown = controller.setup().get();
                }
            }
            View decor = shown.getWindow().getDecorView();
            System.out.println("Activity shown: " + shown.getClass().getName());
            List<String> texts = new ArrayList<>();
            collectTexts(decor, texts);
            System.out.println("Visible texts: " + texts);
            Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            File png = new File("target/start.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen saved: " + png.getAbsolutePath());
        }
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
