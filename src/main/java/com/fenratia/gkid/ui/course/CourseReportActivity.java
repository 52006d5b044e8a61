/*
 * Adds punch and share buttons to the content of a web screen that shows a lesson report, and
 * talks to the server about that report. When listeners are set, it marks the report done and
 * posts a CourseReportEvent on success, then fetches the report details into a field. Punching
 * needs those details: on success it posts a CoursePunchEvent, reloads the page and opens a
 * PunchDialog. Sharing sends the page URL from the launching intent to the WeChat timeline, with
 * the app icon as its thumbnail.
 */
package com.fenratia.gkid.ui.course;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenratia.gkid.App;
import com.fenratia.gkid.R;
import com.fenratia.gkid.network.NetworkApi;
import com.fenratia.gkid.network.gkid.CourseReport;
import com.fenratia.gkid.network.gkid.PunchReq;
import com.fenratia.gkid.network.user.CourseReportDone;
import com.fenratia.gkid.ui.base.WebActivity;
import com.fenratia.gkid.utils.EventTrackHelper;
import com.fenratia.gkid.utils.NoDoubleClickListener;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.io.ByteArrayOutputStream;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

public class CourseReportActivity extends WebActivity {

    private final static String TAG = "CourseReportActivity";

    private TextView tv_punch;
    private TextView tv_share;

    private PunchDialog dialog;

    private CourseReport report;

    private String schedule_id;
    private String report_id;

    /**
     * initData reads the ids back and sharing reads the url; if the url is missing, the share
     * button does nothing.
     */
    public static void launch(Context context, String url, @Nullable String title, String schedule_id, String report_id) {
        Intent intent = new Intent(context, CourseReportActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        intent.putExtra("schedule_id", schedule_id);
        intent.putExtra("report_id", report_id);
        context.startActivity(intent);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saving the ids lets initData restore them ahead of the intent extras after the activity
        // is recreated.
        outState.putString("schedule_id", schedule_id);
        outState.putString("report_id", report_id);

        super.onSaveInstanceState(outState);
    }

    @Override
    public final void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);

        // Saved state wins over the intent; if both are absent, the ids stay null.
        if (savedInstanceState != null) {
            schedule_id = savedInstanceState.getString("schedule_id");
            report_id = savedInstanceState.getString("report_id");
        } else if (getIntent() != null) {
            schedule_id = getIntent().getStringExtra("schedule_id");
            report_id = getIntent().getStringExtra("report_id");
        }
    }

    @Override
    public final void findViews() {
        super.findViews();
        View punchView = LinearLayout.inflate(getApplicationContext(), R.layout.layout_sign_in, null);
        tv_punch = punchView.findViewById(R.id.tv_punch);
        tv_share = punchView.findViewById(R.id.tv_share);
        addViewToContent(punchView);
    }

    @Override
    public final void setListeners() {
        super.setListeners();
        tv_punch.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public final void onSingleClick(View view) {
                // The report details may not have arrived yet; in that case the click only retries
                // the fetch, and the user has to tap again to punch.
                if (report == null) {
                    loadData();
                    return;
                }
                punch();
            }
        });

        tv_share.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public final void onSingleClick(View view) {
                // Sharing needs the WeChat app; without it a toast is shown and nothing is sent.
                if (!App.getInstance().getIwxapi().isWXAppInstalled()) {
                    Toast.makeText(getApplicationContext(), "手机不支持微信分享", Toast.LENGTH_SHORT).show();
                    return;
                }

                String url = getIntent().getStringExtra("url");
                if (TextUtils.isEmpty(url)) {
                    return;
                }

                EventTrackHelper.getInstance().addClick(EventTrackHelper.EventId.ReportShare.name());

                WXWebpageObject webpage = new WXWebpageObject();
                webpage.webpageUrl = url;

                WXMediaMessage msg = new WXMediaMessage(webpage);
                msg.title = String.format(Locale.CHINA, "我家%s宝贝大声读绘本了，快来听听吧！", App.getInstance().loginRsp.getChild().getEnglish_name());
                msg.description = "";

                // The launcher icon is scaled to 150 by 150 and turned into PNG bytes for the
                // message thumbnail, and bmpToByteArray recycles the scaled bitmap.
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
                Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, 150, 150, true);
                bitmap.recycle();
                msg.thumbData = bmpToByteArray(thumbBmp, true);

                SendMessageToWX.Req req = new SendMessageToWX.Req();
                // Tags the request with "webpage" followed by the current time in milliseconds.
                req.transaction = buildTransaction("webpage");
                req.message = msg;
                req.scene = SendMessageToWX.Req.WXSceneTimeline;

                App.getInstance().getIwxapi().sendReq(req);
            }
        });

        // Marks the report done on the server each time listeners are set; only success posts the
        // CourseReportEvent, and a failure is only logged.
        addDisposable(NetworkApi.getInstance().courseReportDone(new CourseReportDone(report_id))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(s -> {
                    EventBus.getDefault().post(new CourseReportEvent(schedule_id, true));
                }, e -> {
                    Log.e(TAG, "setListeners()", e);
                }));

        loadData();
    }

    /**
     * A null type yields only the millisecond count.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * Encodes as PNG, where the quality of 100 has no effect because the format is lossless; the
     * bytes are copied out before close, and a close failure is only logged.
     */
    public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }

        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            Log.e(TAG, "bmpToByteArray()", e);
        }

        return result;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Reloads the page whenever the screen goes to the background, so it shows fresh content
        // on return.
        webView.reload();
    }

    /**
     * Stores the fetched report for punch and the dialog; a failure shows the error message as a
     * toast and leaves report null, so the punch button stays in retry mode.
     */
    private void loadData() {
        addDisposable(NetworkApi.getInstance().getCourseReport(report_id)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(courseReport -> {
                    report = courseReport;
                }, throwable -> {
                    Toast.makeText(getApplicationContext(), throwable.getMessage(), Toast.LENGTH_SHORT).show();
                }));
    }

    /**
     * On success, other screens are told the lesson is punched, the page reloads and the dialog
     * opens with the loaded report.
     */
    public void punch() {
        addDisposable(NetworkApi.getInstance().punch(new PunchReq(schedule_id))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(punchRsp -> {
                    EventBus.getDefault().post(new CoursePunchEvent(schedule_id, true));
                    reloadUrl();
                    showDialog();
                }, throwable -> {
                    Toast.makeText(getApplicationContext(), throwable.getMessage(), Toast.LENGTH_SHORT).show();
                }));
    }

    /**
     * One dialog is created on first use and reused, and its data is set again before every show.
     */
    public void showDialog() {
        if (dialog == null) {
            dialog = new PunchDialog(this);
        }

        dialog.setReport(report);
        dialog.setSchedule_id(schedule_id);
        dialog.setUrl(url);
        dialog.show();
    }

    /**
     * Returns true if storage write permission is already granted; otherwise it starts a request
     * and returns false, and the result reaches consumer later.
     */
    public boolean checkPermission(Consumer<Boolean> consumer) {
        RxPermissions rxPermissions = new RxPermissions(this);
        if (!rxPermissions.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            addDisposable(rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .subscribe(consumer));
            return false;
        }

        return true;
    }
}
