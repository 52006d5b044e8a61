/*
 * Drives the settings screen, which offers cache clearing, about, the user protocol and logout.
 * When `App.isEng()` is true it also adds debug entries: switching the API base URL, two screens
 * opened by class name, and starting `UnityPlayerActivity` with a course config URL and a JSON
 * user-info string. `loadAndSaveGillyConfig` downloads two resources into the cache directory. It
 * then combines their paths with the saved child's fields and the default evaluation thresholds
 * into that JSON. Logout and the URL switch both call `NetworkApi.logout()` and post
 * `LoginEvent(false)`, so subscribers such as the profile tab reset.
 */
package com.fenratia.gkid.ui.me;

import ai.selnetix.gogokidz.UnityPlayerActivity;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.fenratia.gkid.App;
import com.fenratia.gkid.R;
import com.fenratia.gkid.network.NetworkApi;
import com.fenratia.gkid.network.user.Config;
import com.fenratia.gkid.network.user.LoginRsp;
import com.fenratia.gkid.ui.base.BaseActivity;
import com.fenratia.gkid.ui.base.WebActivity;
import com.fenratia.gkid.ui.login.LoginEvent;
import com.fenratia.gkid.ui.picture.load.PictureLoadManager;
import com.fenratia.gkid.utils.FileUtils;
import com.fenratia.gkid.utils.LogManager;
import com.jakewharton.rxbinding3.view.RxView;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Function;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class SettingActivity extends BaseActivity {
    private static final String TAG = "SettingActivity";
    /**
     * The cache subdirectory that both downloaded config files are written to.
     */
    private static final String KEY_CONFIG_CACHE_PATH = "config";
    /**
     * The intent extra key under which the course config URL is passed to `UnityPlayerActivity`.
     */
    public static final String KEY_LESSON_FILE_PATH = "lessonUri";
    /**
     * The intent extra key under which the JSON from `loadAndSaveGillyConfig` is passed.
     */
    public static final String KEY_USER_JSON_INFO = "userInfoJson";
    private TextView tv_url;
    private TextView tv_boring;
    private TextView tv_old_boring;
    private TextView tv_api_log;

    public static void launch(Activity activity) {
        activity.startActivity(new Intent(activity, SettingActivity.class));
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    public final void findViews() {
        super.findViews();
        tv_url = findViewById(R.id.tv_url);
        // The four debug views become visible only when `App.isEng()` is true; otherwise they keep
        // their layout visibility. The URL label starts with the current default base URL.
        if (App.isEng()) {
            tv_url.setVisibility(View.VISIBLE);
            tv_url.setText(NetworkApi.getInstance().getDefaultUrl(getApplicationContext()));
        }
        tv_boring = findViewById(R.id.tv_boring);
        if (App.isEng()) {
            tv_boring.setVisibility(View.VISIBLE);
        }
        tv_old_boring = findViewById(R.id.tv_old_boring);
        if (App.isEng()) {
            tv_old_boring.setVisibility(View.VISIBLE);
        }
        tv_api_log = findViewById(R.id.tv_api_log);
        if (App.isEng()) {
            tv_api_log.setVisibility(View.VISIBLE);
        }
        setCollapseToolbarBack(true);
        setToolbarTitle("设置");
    }

    @Override
    public final void setListeners() {
        super.setListeners();
        addDisposable(RxView.clicks(findViewById(R.id.tv_clear_cache)).throttleFirst(1, TimeUnit.SECONDS).subscribe(o -> {
                    // Each delete has its own try block, so a failure on the cache directory still
                    // lets the picture directory be deleted. The loader clear and the toast run
                    // whatever happened.
                    try {
                        FileUtils.deleteDirectory(FileUtils.getCachePath(getApplicationContext(), ""));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        FileUtils.deleteDirectory(FileUtils.getFilesPath(getApplicationContext(), "picture"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    PictureLoadManager.getInstance().clear(getApplicationContext());
                    Toast.makeText(getApplicationContext(), "缓存已清理", Toast.LENGTH_SHORT).show();
                }
        ));

        addDisposable(RxView.clicks(findViewById(R.id.tv_about)).throttleFirst(1, TimeUnit.SECONDS).subscribe(o -> AboutActivity.launch(this)));

        addDisposable(RxView.clicks(findViewById(R.id.tv_protocol)).throttleFirst(1, TimeUnit.SECONDS).subscribe(o -> WebActivity.launch(this, "https://www.learning.example/app/inner/announce/userprotocol.html", "用户协议")));

        addDisposable(RxView.clicks(findViewById(R.id.tv_logout)).throttleFirst(1, TimeUnit.SECONDS).subscribe(o -> {
            // Order matters: the session is dropped, then the logout is broadcast so other screens
            // reset, then this screen closes.
            NetworkApi.getInstance().logout();
            EventBus.getDefault().post(new LoginEvent(false));
            finish();
        }));
        if (App.isEng()) {
            // Debug-only screens are looked up by name
            addDisposable(RxView.clicks(findViewById(R.id.tv_boring)).throttleFirst(1, TimeUnit.SECONDS).subscribe(o ->
                    startActivity(new Intent(this, Class.forName("com.fenratia.gkid.ui.boring.BoringListActivity")))));
            // Each click is flat-mapped into a config load. Errors are logged and replaced with an
            // empty stream, so a failed load launches nothing, and the click subscription survives
            // to handle later taps.
            addDisposable(RxView.clicks(findViewById(R.id.tv_old_boring)).throttleFirst(1, TimeUnit.SECONDS)
                    .flatMap((Function<Unit, ObservableSource<String>>) o -> loadAndSaveGillyConfig()
                            .doOnError(throwable -> LogManager.e(TAG, "loadAndSaveGillyConfig()" + throwable.toString()))
                            .onErrorResumeNext(Observable.<String>empty()))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(userInfo -> {
                        // Started for a result with request code 0. The extras carry the fixed
                        // course config URL and the user JSON built below.
                        Intent intent = new Intent(SettingActivity.this, UnityPlayerActivity.class);
                        intent.putExtra(KEY_LESSON_FILE_PATH, "http://data.courseware.example/api/course_config/e0e628ac-cb8b-4168-9633-9940d90ea3ae,2");
                        intent.putExtra(KEY_USER_JSON_INFO, userInfo);
                        startActivityForResult(intent, 0);
                    }, throwable -> {
                        LogManager.e(TAG, "loadAndSaveGillyConfig()" + throwable.toString());
                    }));

            addDisposable(RxView.clicks(findViewById(R.id.tv_api_log)).throttleFirst(1, TimeUnit.SECONDS).subscribe(o ->
                    startActivity(new Intent(this, Class.forName("com.fenratia.gkid.ui.apilog.ApiLogActivity")))));

            addDisposable(RxView.clicks(tv_url).throttleFirst(1, TimeUnit.SECONDS).subscribe(o -> {
                // The label is re-read after `switchUrl` so it shows the new default. The logout
                // and `LoginEvent(false)` that follow mirror the logout entry.
                NetworkApi.getInstance().switchUrl(getApplicationContext());
                tv_url.setText(NetworkApi.getInstance().getDefaultUrl(getApplicationContext()));
                NetworkApi.getInstance().logout();
                EventBus.getDefault().post(new LoginEvent(false));
            }));
        }

    }

    /**
     * Returns a stream that emits one JSON string once both downloads have produced a path. A
     * failure of the first download fails the whole stream.
     */
    private Observable<String> loadAndSaveGillyConfig() {
        Observable<String> observable1 = NetworkApi.getInstance()
                .getGillyConfig()
                .map(new Function<ResponseBody, String>() {
                    @Override
                    public String apply(ResponseBody responseBody) throws Exception {
                        // The body is written to `config/asset` under the cache path, and the
                        // absolute path is emitted. If the write returns false, an IOException is
                        // thrown, which fails the combined stream.
                        String path = FileUtils.getCachePath(getApplicationContext(), KEY_CONFIG_CACHE_PATH) + "/asset";
                        boolean result = FileUtils.writeFile(path, responseBody.bytes(), false);
                        if (!result) {
                            throw new IOException("Create lesson file failure");
                        }
                        Log.d(TAG, "gilly config: " + path);
                        return path;
                    }
                });
        // The name-calling request runs only when the saved login response has an English name.
        // Otherwise an empty string is emitted at once.
        LoginRsp loginRsp = NetworkApi.getInstance().loadLoginRsp();
        String englishName = loginRsp == null ? null : loginRsp.getChild().getEnglish_name();
        Observable<String> observable2 = englishName == null ? Observable.just("")
                : NetworkApi.getInstance()
                .getNameCalling(englishName)
                .map(new Function<ResponseBody, String>() {
                    @Override
                    public String apply(ResponseBody responseBody) throws Exception {
                        // Unlike the first download, this one emits the path relative to the cache
                        // directory, `config/name_calling.json`, not the absolute file path.
                        String path = FileUtils.getCachePath(getApplicationContext(), KEY_CONFIG_CACHE_PATH) + "/name_calling.json";
                        boolean result = FileUtils.writeFile(path, responseBody.bytes(), false);
                        if (!result) {
                            throw new IOException("Create lesson file failure");
                        }
                        Log.d(TAG, "name calling: " + path);
                        return KEY_CONFIG_CACHE_PATH + "/name_calling.json";
                    }
                }).onErrorReturnItem("");

        // `combineLatest` waits until both sources have emitted. The pair keeps the gilly config
        // path first and the name-calling path second.
        return Observable.combineLatest(observable1, observable2, new BiFunction<String, String, Pair<String, String>>() {
            @Override
            public Pair<String, String> apply(String s, String s2) throws Exception {
                return new Pair<>(s, s2);
            }
        }).map(pair -> {
            JSONObject jsonObject = new JSONObject();
            // The login response is loaded again when the downloads finish, rather than reusing
            // the one read before the requests started.
            LoginRsp latestLoginRsp = NetworkApi.getInstance().loadLoginRsp();
            jsonObject.put("SavePath", FileUtils.getCourseRecordPath(getApplicationContext()));
            jsonObject.put("Gender", latestLoginRsp.getChild().getGender());
            jsonObject.put("Level", latestLoginRsp.getChild().getLevel());
            jsonObject.put("Study", latestLoginRsp.getChild().getSchool_age());
            jsonObject.put("Name", latestLoginRsp.getChild().getEnglish_name());
            jsonObject.put("Token", latestLoginRsp.getUser().getToken());
            jsonObject.put("JsonPath", pair.second);
            jsonObject.put("GillyConfigPath", pair.first);
            // The three thresholds come from `Config.defaultConfig`'s evaluation config, and
            // `PetInfo` is always an empty string.
            jsonObject.put("threshold_1", Config.defaultConfig.getEval_config().getThreshold_1());
            jsonObject.put("threshold_2", Config.defaultConfig.getEval_config().getThreshold_2());
            jsonObject.put("threshold_3", Config.defaultConfig.getEval_config().getThreshold_3());
            jsonObject.put("PetInfo", "");
            String jsonString = jsonObject.toString();
            // The JSON carries the user's token, so it is not logged
            Log.i(TAG, "getUserJson()");
            return jsonString;
        });
    }
}
