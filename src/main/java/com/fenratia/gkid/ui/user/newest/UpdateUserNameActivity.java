/*
 * Edits a child's English name and gender and offers names to pick from. Checking a gender button
 * stores that gender and loads the names for it, grouped by first letter and shown through
 * NamesAdapter. Tapping a name comes back here as a SelectNameEvent, because busRegister opts into
 * the event bus, and fills the text field. On finish the field's text becomes the English name and
 * the child is posted as a UserInfoUpdateEvent. The child travels as JSON under "childBeanJson" in
 * the intent and in saved state.
 */
package com.fenratia.gkid.ui.user.newest;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenratia.gkid.utils.JsonUtils;

import com.fenratia.gkid.R;
import com.fenratia.gkid.network.NetworkApi;
import com.fenratia.gkid.network.gkid.Namings;
import com.fenratia.gkid.network.user.LoginRsp;
import com.fenratia.gkid.ui.base.BaseActivity;
import com.google.gson.Gson;
import com.jakewharton.rxbinding3.view.RxView;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UpdateUserNameActivity extends BaseActivity {
    private static final String TAG = "UpdateUserNameActivity";
    private ImageView iv_back;
    private EditText et_name;
    private ImageView iv_clear;
    private RadioButton rb_sex_m, rb_sex_f;
    private RecyclerView rv_names;

    private List<String> urls;
    private LoginRsp.ChildBean childBean;
    private TextView tv_save;

    public static final int defaultValue = 0;

    /**
     * Starts this screen with the child as JSON under the key that initData reads.
     */
    public static void launchWhenLogin(Activity activity, LoginRsp.ChildBean child) {
        Intent intent = new Intent(activity, UpdateUserNameActivity.class);
        intent.putExtra("childBeanJson", new Gson().toJson(child));
        activity.startActivity(intent);
    }

    /**
     * Each response replaces the list adapter with a new one: the names of this gender, grouped
     * by classify. Errors are only printed.
     */
    private void loadNames(String gender) {
        addDisposable(NetworkApi.getInstance()
                .getNamings()
                .filter(namesRsp -> namesRsp != null)
                .map(namesRsp -> classify(namesRsp, gender))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(names -> {
                    // A reply can arrive after the gender has changed. If the user checks F and
                    // then M quickly and the F list comes last, it is dropped here instead of
                    // replacing the M list.
                    if (!TextUtils.equals(gender, childBean.getGender())) {
                        return;
                    }
                    NamesAdapter adapter = new NamesAdapter(this, names);
                    rv_names.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                }, Throwable::printStackTrace));
    }

    /**
     * The names of the given gender, in the order they came, grouped under their first letter.
     */
    private static List<Names.Classify> classify(List<Namings> namings, String gender) {
        // LinkedHashMap keeps groups in the order their first name appears: "Ben", "amy", "Bob"
        // give B with Ben and Bob, then A with amy.
        Map<String, Names.Classify> groups = new LinkedHashMap<>();
        for (Namings naming : namings) {
            // Null entries, empty names and names of another gender are skipped. A null gender
            // matches only entries whose gender is also null.
            if (naming == null || TextUtils.isEmpty(naming.getName()) || !TextUtils.equals(gender, naming.getGender())) {
                continue;
            }
            // The title is the first character upper-cased with the root locale, so the grouping
            // does not depend on the device language.
            String title = naming.getName().substring(0, 1).toUpperCase(Locale.ROOT);
            Names.Classify group = groups.get(title);
            if (group == null) {
                group = new Names.Classify(title, new ArrayList<>());
                groups.put(title, group);
            }
            group.des.add(new Names.Classify.Des(naming.getName()));
        }
        return new ArrayList<>(groups.values());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(SelectNameEvent event) {
        // Runs on the main thread. An empty name is ignored; any other name goes into both
        // childBean and the text field, where the user can still edit it before leaving.
        if (!TextUtils.isEmpty(event.name)) {
            childBean.setEnglish_name(event.name);
            et_name.setText(event.name);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_update_user_name;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Saved state is read before the intent, so a restore keeps the edits; with neither, an
        // empty child is used.
        String childJson = null;
        if (savedInstanceState != null) {
            childJson = savedInstanceState.getString("childBeanJson");
        } else if (getIntent() != null) {
            childJson = getIntent().getStringExtra("childBeanJson");
        }
        if (!TextUtils.isEmpty(childJson)) {
            childBean = (LoginRsp.ChildBean) JsonUtils.fromJson(childJson, LoginRsp.ChildBean.class);
        } else {
            childBean = new LoginRsp.ChildBean();
        }

    }

    @Override
    public void setListeners() {
        // Back goes through finish, so the name is also saved and posted on this path. Clicks
        // within a second of the first are dropped.
        addDisposable(RxView.clicks(iv_back)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(v -> {
                    this.finish();
                }));

        addDisposable(RxView.clicks(iv_clear)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(v -> {
                    et_name.setText("");
                }));

        // Gender is stored as "F" or "M", and each check reloads the list for that gender.
        rb_sex_f.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                childBean.setGender("F");
                loadNames("F");
            }
        });
        rb_sex_m.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                childBean.setGender("M");
                loadNames("M");
            }
        });
    }

    @Override
    public boolean busRegister() {
        return true;
    }

    @Override
    public void findViews() {
        super.findViews();
        iv_back = findViewById(R.id.iv_back);
        et_name = findViewById(R.id.et_name);
        iv_clear = findViewById(R.id.iv_clear);
        rb_sex_m = findViewById(R.id.rb_sex_m);
        rb_sex_f = findViewById(R.id.rb_sex_f);
        rv_names = findViewById(R.id.rv_names);
        rv_names.setLayoutManager(new LinearLayoutManager(this));
        // An empty adapter is set at the start so the list has one before the first reply.
        rv_names.setAdapter(new NamesAdapter(this, new ArrayList<>()));
    }

    @Override
    public void finish() {
        // The field's text is what gets kept, not only a picked name: whatever the field holds
        // last replaces english_name before the child is posted. When childBean is null nothing is
        // posted.
        if (childBean != null) {
            childBean.setEnglish_name(et_name.getText().toString());
            EventBus.getDefault().post(new UserInfoUpdateEvent(childBean));
        }
        super.finish();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // childBean is only set in initData. If it is still null, the screen closes at once and
        // finish posts nothing.
        if (childBean == null) {
            this.finish();
            return;
        }

        et_name.setText(childBean.getEnglish_name());
        // Any gender other than "F", null included, checks the male button.
        if ("F".equals(childBean.getGender())) {
            rb_sex_f.setChecked(true);
        } else {
            rb_sex_m.setChecked(true);
        }

        // Loads the names for the gender stored in childBean.
        loadNames(childBean.getGender());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the child, with the current gender and any picked name, for initData to read
        // first. Text typed into the field is copied into childBean only in finish.
        if (childBean != null) {
            outState.putString("childBeanJson", new Gson().toJson(childBean));
        }
    }

}
