package com.fenratia.gkid.ui.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.fenratia.gkid.R;
import com.fenratia.gkid.ui.base.BaseActivity;
import com.fenratia.gkid.ui.base.H5NativeInteraction;
import com.fenratia.gkid.ui.course.CourseFragment;
import com.fenratia.gkid.ui.home.HomeFragment;
import com.fenratia.gkid.ui.me.MeFragment;
import com.fenratia.gkid.ui.picture.list.PictureFragment;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The main screen: four tabs (home, course, picture books, me) under a bottom navigation.
 */
public class MainActivity extends BaseActivity {

    private static final String KEY_PAYLOAD = "payload";
    private static final int[] TAB_IDS = {R.id.navigation_home, R.id.navigation_lesson, R.id.navigation_picture, R.id.navigation_me};

    /** True while the main screen exists; push messages wait for it. */
    public static boolean isCreated;

    private BottomNavigationView navigation;
    private final Fragment[] fragments = new Fragment[TAB_IDS.length];
    private int current = -1;

    /**
     * Opens the main screen, which then handles the push pass-through payload.
     */
    public static void launch(Activity activity, String payload) {
        Intent intent = new Intent(activity, MainActivity.class);
        intent.putExtra(KEY_PAYLOAD, payload);
        activity.startActivity(intent);
    }

    /**
     * Ends the sign-in pages: the main screen replaces the whole task.
     */
    public static void launchWhenLogin(Activity activity) {
        Intent intent = new Intent(activity, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isCreated = true;
        handlePayload(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handlePayload(intent);
    }

    private void handlePayload(Intent intent) {
        String payload = intent.getStringExtra(KEY_PAYLOAD);
        if (!TextUtils.isEmpty(payload)) {
            H5NativeInteraction.parse(this, payload);
        }
    }

    @Override
    protected void findViews() {
        super.findViews();
        navigation = findViewById(R.id.navigation);
        navigation.setOnNavigationItemSelectedListener(item -> {
            for (int i = 0; i < TAB_IDS.length; i++) {
                if (TAB_IDS[i] == item.getItemId()) {
                    showTab(i);
                }
            }
            return true;
        });
        showTab(0);
    }

    private void showTab(int index) {
        if (index == current) {
            return;
        }
        if (fragments[index] == null) {
            fragments[index] = index == 0 ? new HomeFragment() : index == 1 ? new CourseFragment()
                    : index == 2 ? new PictureFragment() : new MeFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.fl_container, fragments[index]).commitNow();
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < fragments.length; i++) {
            if (fragments[i] != null) {
                if (i == index) {
                    transaction.show(fragments[i]);
                } else {
                    transaction.hide(fragments[i]);
                }
            }
        }
        transaction.commitNow();
        current = index;
    }

    public boolean isHomeShowing() {
        return current == 0;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSwitchTab(SwitchTabEvent event) {
        navigation.setSelectedItemId(TAB_IDS[event.tab]);
    }

    @Override
    protected boolean busRegister() {
        return true;
    }

    @Override
    public void onDestroy() {
        isCreated = false;
        super.onDestroy();
    }
}
