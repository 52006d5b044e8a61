package com.fenratia.gkid;

import static org.junit.Assert.*;
import androidx.appcompat.app.AppCompatActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    public static class A extends AppCompatActivity {}
    @Test public void runs() {
        A a = Robolectric.buildActivity(A.class).setup().get();
        assertEquals("Gkid", a.getString(R.string.app_name));
    }
}
