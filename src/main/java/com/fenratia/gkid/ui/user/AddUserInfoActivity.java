/*
 * Hosts the multi-step form for a child's profile one fragment at a time, and every step shares a
 * single bean object that it edits in place. The bean arrives as JSON in the launch intent or in
 * saved state, together with the current step index. Next moves through the adapter's steps and
 * submits the bean on the last one, while skip submits at once. A successful update posts
 * ChildUpdateEvent and closes the activity; back and the toolbar home button move one step
 * backward.
 */
package com.fenratia.gkid.ui.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.fenratia.gkid.R;
import com.fenratia.gkid.network.NetworkApi;
import com.fenratia.gkid.network.user.ChildProfile;
import com.fenratia.gkid.network.user.LoginRsp;
import com.fenratia.gkid.ui.base.BaseActivity;
import com.fenratia.gkid.utils.NoDoubleClickListener;
import com.google.gson.Gson;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.Calendar;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;

public class AddUserInfoActivity extends BaseActivity {

    /**
     * Index into the adapter's steps. It is saved across recreation and restored in initData
     * before findViews uses it.
     */
    private int currentPosition = 0;
    private AddUserInfoAdapter adapter;
    private ProgressBar progressBar;
    private TextView tv_skip;
    private TextView tv_next;

    /**
     * The one bean passed by reference to every step fragment. Their edits land here, and it is
     * serialised for saving and for submission.
     */
    private ChildProfile.ChildBean childBean;

    public static void launch(Activity activity, ChildProfile.ChildBean childBean) {
        Intent intent = new Intent(activity, AddUserInfoActivity.class);
        if (childBean != null) {
            String json = new Gson().toJson(childBean);
            intent.putExtra("childBeanJson", json);
        }
        activity.startActivity(intent);
    }

    /**
     * A login child with no English name also loses gender and avatar before launch. Its JSON is
     * later parsed as a ChildProfile.ChildBean, so only fields with matching JSON names carry
     * over.
     */
    public static void launchWhenLogin(Activity activity, LoginRsp.ChildBean loginChild) {
        if (TextUtils.isEmpty(loginChild.getEnglish_name())) {
            loginChild.setGender(null);
            loginChild.setAvatar(null);
        }
        Intent intent = new Intent(activity, AddUserInfoActivity.class);
        if (loginChild != null) {
            String json = new Gson().toJson(loginChild);
            intent.putExtra("childBeanJson", json);
        }
        activity.startActivity(intent);
    }

    /**
     * Saves the bean under the same key the launch intent uses, so initData reads both sources the
     * same way.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (childBean != null) {
            String json = new Gson().toJson(childBean);
            outState.putString("childBeanJson", json);
        }
        outState.putInt("currentPosition", currentPosition);
        super.onSaveInstanceState(outState);
    }

    @Override
    public final void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);

        // Saved state takes precedence over the intent. When neither yields JSON, a new empty bean
        // is created.
        String json = null;
        if (savedInstanceState != null) {
            json = savedInstanceState.getString("childBeanJson");
            currentPosition = savedInstanceState.getInt("currentPosition", 0);
        } else if (getIntent() != null) {
            json = getIntent().getStringExtra("childBeanJson");
        }

        if (!TextUtils.isEmpty(json)) {
            childBean = new Gson().fromJson(json, ChildProfile.ChildBean.class);
        } else {
            childBean = new ChildProfile.ChildBean();
        }
    }

    @Override
    public final void findViews() {
        super.findViews();
        disableCollapseScroll();

        progressBar = findViewById(R.id.progressBar);
        tv_skip = findViewById(R.id.tv_skip);
        tv_next = findViewById(R.id.tv_next);

        adapter = new AddUserInfoAdapter(this, getSupportFragmentManager());
        // The adapter must exist before this call, which shows the restored or first step.
        switchFragment(currentPosition);
    }

    @Override
    public final void setListeners() {
        super.setListeners();

        // Skip ends the flow from any step: it calls getDefaultIfNone on the bean and then submits
        // right away, without visiting later steps.
        tv_skip.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public final void onSingleClick(View v) {
                childBean.getDefaultIfNone();
                updateChildInfo();
            }
        });

        tv_next.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public final void onSingleClick(View v) {
                nextStep();
            }
        });
    }

    /**
     * Called by step fragments through finishStep. canNext true also advances, while false only
     * refreshes the title, progress and next button.
     */
    public void onCurrentFinish(boolean canNext) {
        refreshView();
        if (canNext) {
            nextStep();
        }
    }

    /**
     * On the last step next submits instead of switching.
     */
    private void nextStep() {
        if (currentPosition < adapter.getCount() - 1) {
            switchFragment(currentPosition + 1);
        } else {
            updateChildInfo();
        }
    }

    /**
     * Sends the bean's fields with the birthday reduced to a year.month string. On failure the
     * error message is toasted and the activity stays open, so the user can try again.
     */
    private void updateChildInfo() {
        addDisposable(NetworkApi.getInstance().updateChildInfo(
                childBean.getGender(),
                childBean.getAvatar(),
                childBean.getParent_id(),
                convBirthday(childBean.getBirthday()),
                childBean.getSchool_age(),
                childBean.getEnglish_name()
        ).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ResponseBody>() {
                    @Override
                    public void accept(ResponseBody responseBody) throws Exception {
                        EventBus.getDefault().post(new ChildUpdateEvent());
                        finish();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Toast.makeText(getApplicationContext(), throwable.getMessage(),
                                Toast.LENGTH_SHORT).show();
                    }
                }));
    }

    /**
     * Keeps only the year and a one-based month, so month 0 of year Y becomes "Y.1".
     */
    private String convBirthday(long birthday) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(birthday);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DATE);

        return year + "." + (month + 1);
    }

    /**
     * At the first step this does nothing. Because onBackPressed only calls this, the back key
     * does not leave the activity from the first step.
     */
    private void prevStep() {
        if (currentPosition > 0) {
            switchFragment(currentPosition - 1);
        }
    }

    /**
     * The adapter returns one cached fragment per position, so returning to a step reuses that
     * instance. The bean is passed again before each replace, and the index is updated before
     * refreshView reads it.
     */
    private void switchFragment(int position) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        AddUserBaseFragment targetFragment = adapter.getItem(position);
        targetFragment.setChildBean(childBean);
        transaction.replace(R.id.container, targetFragment, "fragment_"+position).commit();
        currentPosition = position;
        refreshView();
    }

    private void refreshView() {
        setCollapseToolbarBack(currentPosition > 0);
        setToolbarTitle(adapter.getPageTitle(currentPosition).toString());

        // Percentage of steps reached, counting the current one: with five steps, position 2 gives
        // 3*100/5 = 60 and the last step gives 100.
        int progress = (currentPosition + 1) * 100 / adapter.getCount();
        progressBar.setProgress(progress);

        AddUserBaseFragment currentFragment = adapter.getItem(currentPosition);
        // Next is enabled only while the current step reports completion.
        tv_next.setEnabled(currentFragment.isCompleted());

        if (currentPosition == adapter.getCount() - 1) {
            tv_next.setText("完成");
        } else {
            tv_next.setText("下一步");
        }
    }

    /**
     * Whenever back is allowed, which means past the first step, the navigation icon is replaced
     * with the app's own back icon.
     */
    @Override
    public void setCollapseToolbarBack(boolean showBack) {
        super.setCollapseToolbarBack(showBack);
        if (showBack) {
            toolbar.setNavigationIcon(R.mipmap.icn_back);
        }
    }

    @Override
    public void onBackPressed() {
        prevStep();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            prevStep();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_add_user_info;
    }
}
