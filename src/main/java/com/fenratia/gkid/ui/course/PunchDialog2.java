/*
 * Builds a full-screen bottom dialog that turns a course report into a poster and shares a bitmap
 * of it through WeChat. init inflates the layout and sizes the window in the constructor. The
 * caller must set the report and the url before the first show, because onCreate binds the views
 * and then calls refreshViews only once. refreshViews fills the poster from the report, the
 * current child in NetworkApi and a QR code built from the url. Both share buttons snapshot
 * ll_poster into a bitmap, attach a scaled thumbnail and send it through the app-wide IWXAPI, to
 * the timeline or to a chat.
 */
package com.fenratia.gkid.ui.course;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.StyleRes;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.fenratia.gkid.App;
import com.fenratia.gkid.R;
import com.fenratia.gkid.network.NetworkApi;
import com.fenratia.gkid.network.gkid.CourseReport;
import com.fenratia.gkid.network.user.LoginRsp;
import com.fenratia.gkid.utils.GlideUtils;
import com.fenratia.gkid.utils.ImageUtils;
import com.fenratia.gkid.utils.NoDoubleClickListener;
import com.fenratia.gkid.utils.QRCodeUtils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PunchDialog2 extends Dialog {
    private static final String TAG = "PunchDialog";
    public static final int NONE = 0x0;
    private CourseReport report;
    private Context context;
    /**
     * Link encoded into the QR code; refreshViews appends "&source=share" to it as-is.
     */
    private String url;

    private View rootView;
    private LinearLayout ll_content, ll_poster;
    private ScrollView sv_content;
    private ConstraintLayout cl_dialog;
    private ImageView iv_picture, iv_head_icon, iv_code, iv_course_type;
    private TextView tv_name, tv_count_0, tv_count_1, tv_count_2, tv_code_desc;
    private TextView tv_timeline, tv_share, tv_cancel;


    /**
     * Uses the dialog_bottom_full theme; the second constructor takes any style instead.
     */
    public PunchDialog2(@NonNull Context context) {
        super(context, R.style.dialog_bottom_full);
        init(context);
    }

    public PunchDialog2(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        init(context);
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setReport(CourseReport report) {
        this.report = report;
    }

    private void punch() {
    }

    /**
     * Appends the current time in milliseconds to the type, so "img" at millis 1234 gives
     * "img1234"; a null type yields the bare number.
     */
    private String buildTransaction(String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis())
                : type + System.currentTimeMillis();
    }

    /**
     * Runs from the constructor so rootView exists before onCreate looks up views in it;
     * MATCH_PARENT on both axes makes the window cover the whole screen.
     */
    private void init(Context context) {
        this.context = context;
        Window window = getWindow();
        rootView = View.inflate(context, R.layout.dialog_punch, null);
        window.setContentView(rootView);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ll_content = rootView.findViewById(R.id.ll_content);
        sv_content = rootView.findViewById(R.id.sv_content);

        ll_poster = rootView.findViewById(R.id.ll_poster);
        iv_picture = rootView.findViewById(R.id.iv_picture);
        iv_course_type = rootView.findViewById(R.id.iv_course_type);
        iv_head_icon = rootView.findViewById(R.id.iv_head_icon);
        iv_code = rootView.findViewById(R.id.iv_code);
        tv_name = rootView.findViewById(R.id.tv_name);
        tv_count_0 = rootView.findViewById(R.id.tv_count_0);
        tv_count_1 = rootView.findViewById(R.id.tv_count_1);
        tv_count_2 = rootView.findViewById(R.id.tv_count_2);
        tv_code_desc = rootView.findViewById(R.id.tv_code_desc);

        cl_dialog = rootView.findViewById(R.id.cl_dialog);
        tv_timeline = rootView.findViewById(R.id.tv_timeline);
        tv_share = rootView.findViewById(R.id.tv_share);
        tv_cancel = rootView.findViewById(R.id.tv_cancel);

        // Tapping the backdrop container dismisses; the empty listeners on ll_poster and cl_dialog
        // below make those areas consume their own clicks, so taps inside the card do not fall
        // through to here.
        ll_content.setOnClickListener(v -> {
            if (isShowing()) dismiss();
        });

        // A tap without dragging on the scroll area closes the dialog
        sv_content.setOnTouchListener(new View.OnTouchListener() {
            // Reset on every ACTION_DOWN; any single ACTION_MOVE marks the gesture as a drag, so
            // even a tiny drift keeps the dialog open on ACTION_UP.
            private boolean isMoved = false;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Stops ancestors from intercepting the gesture; returning false afterwards still
                // lets the ScrollView scroll normally.
                v.getParent().requestDisallowInterceptTouchEvent(true);
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        isMoved = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        isMoved = true;
                        break;
                    case MotionEvent.ACTION_UP:
                        if (!isMoved && isShowing()) {
                            dismiss();
                        }
                        break;
                    default:
                        break;
                }
                return false;
            }
        });

        ll_poster.setOnClickListener(v -> {
            // 点击内容，不关闭
        });
        cl_dialog.setOnClickListener(v -> {
            // 点击内容，不关闭
        });
        tv_cancel.setOnClickListener(v -> {
            if(isShowing()) dismiss();
        });

        tv_timeline.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Without the WeChat app no request is built; the user only sees a toast.
                if (!App.getInstance().getIwxapi().isWXAppInstalled()) {
                    Toast.makeText(context, "手机不支持微信分享", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Renders the poster layout at its current on-screen size (scale 1.0); this is the
                // full image that gets shared.
                Bitmap poster = ImageUtils.view2bitmap(ll_poster, 1.0f);

                WXImageObject imgObj = new WXImageObject(poster);
                WXMediaMessage msg = new WXMediaMessage();
                msg.mediaObject = imgObj;

                // The thumbnail is always 150 by 222 pixels, whatever the poster's aspect ratio,
                // and is made before the poster bitmap is recycled.
                Bitmap thumb = Bitmap.createScaledBitmap(poster, 150, 222, true);
                poster.recycle();
                msg.thumbData = ImageUtils.bmpToByteArray(thumb, true);

                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = buildTransaction("img");
                req.message = msg;
                // Timeline scene; the tv_share handler below is identical except that it sends to
                // a single chat (WXSceneSession).
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
                App.getInstance().getIwxapi().sendReq(req);
            }
        });

        tv_share.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (!App.getInstance().getIwxapi().isWXAppInstalled()) {
                    Toast.makeText(context, "手机不支持微信分享", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Same snapshot, thumbnail and request steps as the timeline handler; only the
                // target scene differs.
                Bitmap poster = ImageUtils.view2bitmap(ll_poster, 1.0f);

                WXImageObject imgObj = new WXImageObject(poster);
                WXMediaMessage msg = new WXMediaMessage();
                msg.mediaObject = imgObj;

                Bitmap thumb = Bitmap.createScaledBitmap(poster, 150, 222, true);
                poster.recycle();
                msg.thumbData = ImageUtils.bmpToByteArray(thumb, true);

                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = buildTransaction("img");
                req.message = msg;
                req.scene = SendMessageToWX.Req.WXSceneSession;
                App.getInstance().getIwxapi().sendReq(req);
            }
        });

        refreshViews();
    }

    private void refreshViews() {
        // With no report set, every poster view keeps its layout defaults and no QR code is drawn.
        if (report == null) return;

        LoginRsp.ChildBean child = NetworkApi.getInstance().getChild();

        GlideUtils.showImage(iv_picture, R.drawable.daka_nocover, report.getCourse().getThumbnail());
        GlideUtils.showCircleImage(iv_head_icon, child.getAvatar());

        // The course name suffix picks the badge: a name such as "Phonics (A)" shows the A icon,
        // "(B)" shows the B icon, and any other name hides the badge entirely.
        if (report.getCourse().getName().endsWith("(A)")) {
            iv_course_type.setImageResource(R.mipmap.icn_type_a);
            iv_course_type.setVisibility(View.VISIBLE);
        } else if (report.getCourse().getName().endsWith("(B)")) {
            iv_course_type.setImageResource(R.mipmap.icn_type_b);
            iv_course_type.setVisibility(View.VISIBLE);
        } else {
            iv_course_type.setVisibility(View.GONE);
        }

        tv_name.setText(child.getEnglish_name());
        // Each record is matched by name; unknown names are skipped and, if a name repeats, the
        // last one wins. "%.0f" rounds to a whole number, so 12.6 is shown as "13".
        for (CourseReport.RecordBean record : report.getRecord()) {
            if ("mouth_open".equals(record.getName()))
                tv_count_0.setText(String.format(Locale.CHINA, "%.0f", record.getValue()));

            if ("mouth_open_total".equals(record.getName()))
                tv_count_1.setText(String.format(Locale.CHINA, "%.0f", record.getValue()));

            if ("learned_course_count".equals(record.getName()))
                tv_count_2.setText(String.format(Locale.CHINA, "%.0f", record.getValue()));
        }

        // Caption under the QR code, built around the child's English name.
        tv_code_desc.setText(String.format("扫码看我家%s读绘本", child.getEnglish_name()));

        // The QR code is 800 by 800 pixels, black on white, and encodes the url with
        // "&source=share" appended.
        GlideUtils.showImage(iv_code, QRCodeUtils.createQRCodeBitmap(url + "&source=share", 800, 800, "UTF-8", "M", "1", Color.BLACK, Color.WHITE));
    }

    /**
     * Snapshots the same poster view as the share buttons and saves it under a time-stamped name,
     * "KaoLa_lesson_" plus a yyyyMMdd_HHmmss stamp plus ".jpg", so saves made in different seconds
     * do not share a name.
     */
    private void savePoster() {
        Bitmap view = ImageUtils.view2bitmap(ll_poster, 1.0f);
        String name = String.format(Locale.CHINA, "KaoLa_lesson_%s.jpg", new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()));
        ImageUtils.saveBitmap(context, view, name);
        Toast.makeText(context, "图片保存成功", Toast.LENGTH_SHORT).show();
    }

}
