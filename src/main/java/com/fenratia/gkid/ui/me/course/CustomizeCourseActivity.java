/*
 * Screen that fetches course templates and session specs for one fixed request, combines them into
 * averaged difficulty ratios and a total duration, and passes those to the ring graph. The
 * template stream picks the activated template, and the spec stream yields a map from session id
 * to session description. combineLatest waits for both, computes the ring parameters in its
 * combiner, then moves to the main thread to start the ring animation. All subscriptions are held
 * in one CompositeDisposable that is disposed in onDestroy.
 */
package com.fenratia.gkid.ui.me.course;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.appcompat.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;

import com.fenratia.gkid.R;
import com.fenratia.gkid.network.NetworkApi;
import com.fenratia.gkid.network.user.CourseTemplateReq;
import com.fenratia.gkid.network.user.CourseTemplateRsp;
import com.fenratia.gkid.network.user.SpecRsp;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.BiFunction;

import java.util.List;
import java.util.Map;

public class CustomizeCourseActivity extends AppCompatActivity {
    private static final String TAG = "CustomizeCourseActivity";

    private final CompositeDisposable disposables = new CompositeDisposable();

    public static void launch(Activity activity) {
        activity.startActivity(new Intent(activity, CustomizeCourseActivity.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The cast requires the layout's root element to be a ConstraintLayout.
        ConstraintLayout root = (ConstraintLayout) LayoutInflater.from(this).inflate(R.layout.activity_customize_course, null);
        setContentView(root);

        CourseCustomizeRingGraph ring = findViewById(R.id.ring);
        // One request object, with fixed level, role and type, drives both the template call and
        // the spec call.
        CourseTemplateReq req = new CourseTemplateReq();
        req.setLevel(1);
        req.setCourse_role("A");
        req.setCourse_type("reading-word");

        Observable<CourseTemplateRsp.CustomBean> first = NetworkApi
                .getInstance()
                .getCourseTemplate(req)
                .map(rsp -> {
                    List<CourseTemplateRsp.CustomBean> templates = rsp.getPredefined();
                    // Only the first custom template is appended to the predefined list. An empty
                    // custom list throws here, and map routes that to the error callback.
                    templates.add(rsp.getCustom().get(0));
                    for (CourseTemplateRsp.CustomBean t : templates) {
                        // Ids are matched against the activated template id ignoring case, and the
                        // first match wins.
                        if (t.getId().equalsIgnoreCase(rsp.getActivated().getTemplate_id())) {
                            return t;
                        }
                    }
                    // With no match this returns null, which RxJava 2's map turns into a
                    // NullPointerException delivered to the error callbacks.
                    return null;
                });

        // This subscription only logs the chosen template's session list; the rendering path is
        // the combineLatest below.
        disposables.add(first.subscribe(
                (t) -> {
                    Log.d(TAG, t.getSessions());
                },
                (e) -> {
                    Log.d(TAG, e.toString());
                }
                ));

        Observable<Map<String, SpecRsp.SessionsDescBean>> sess_desc = NetworkApi.getInstance()
                .getSpec(req)
                .map(rsp -> {
                    Log.d(TAG, "trace " + rsp.getSessions_desc().toString());
                    return rsp.getSessions_desc();
                });

        // combineLatest emits once each source has emitted at least once, and again whenever
        // either source emits later.
        disposables.add(Observable
                .combineLatest(first, sess_desc, new BiFunction<CourseTemplateRsp.CustomBean, Map<String, SpecRsp.SessionsDescBean>, Object>() {
                    @Override
                    public Object apply(CourseTemplateRsp.CustomBean customBean, Map<String, SpecRsp.SessionsDescBean> sessionsDescBeanMap) throws Exception {

                        // Sessions are a comma-separated id list. split always yields at least one
                        // element, so the averages below never divide by zero.
                        String[] sessions = customBean.getSessions().split(",");
                        float listenDifficulty = 0;
                        float recogDifficulty = 0;
                        float speakDifficulty = 0;
                        float overallDifficulty = 0;
                        int durationSeconds = 0;
                        for (String session : sessions) {
                            Log.d(TAG, "trace " + session);
                            // Ids missing from the map add nothing but still count in
                            // sessions.length, which pulls the averages down.
                            SpecRsp.SessionsDescBean bean = sessionsDescBeanMap.get(session);
                            if (bean != null) {
                                // Dividing by 3 maps a per-session difficulty of 3 to 1.0, a full
                                // ring. For example, two sessions with listen 3 and 0 give (1 + 0)
                                // / 2 = 0.5.
                                listenDifficulty += bean.getDifficulty_listen() / 3.0F;
                                recogDifficulty += bean.getDifficulty_recog() / 3.0F;
                                speakDifficulty += bean.getDifficulty_read() / 3.0F;
                                overallDifficulty += bean.getDifficulty_overall() / 3.0F;
                                durationSeconds += bean.getDuration_max_in_sec();
                            }
                        }

                        listenDifficulty /= (float) sessions.length;
                        recogDifficulty /= (float) sessions.length;
                        speakDifficulty /= (float) sessions.length;
                        overallDifficulty /= (float) sessions.length;

                        Log.d(TAG, "difficulty_listen:" + listenDifficulty
                                +",difficulty_recog:" + recogDifficulty
                                +",difficulty_speak:" + speakDifficulty
                                +",difficulty_overall:" + overallDifficulty
                                +",duration:" + durationSeconds);

                        // This only stores the values; the ring shows them once start() runs on
                        // the main thread below.
                        ring.setParams(speakDifficulty, listenDifficulty, recogDifficulty, overallDifficulty, durationSeconds);

                        // The returned value is ignored, because the emission only signals that
                        // the parameters are set.
                        return true;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        (o) -> { ring.start(); },
                        (e) -> { Log.d(TAG, e.toString()); }
                ));
    }

    @Override
    protected void onDestroy() {
        // Disposing stops the pending streams from calling back into the ring after the activity
        // is destroyed.
        disposables.dispose();
        super.onDestroy();
    }
}
