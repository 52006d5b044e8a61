/*
 * Full-screen dialog that fills a poster with a child's course report and sends a snapshot of that
 * poster to WeChat, either to the timeline or to a chat. The view tree is inflated in the
 * constructor, and onCreate then finds the views, wires the listeners and fills the poster, in
 * that order. Callers must call setReport and setUrl before the dialog is first shown, because
 * refreshViews reads both only during onCreate. Taps on the backdrop, a tap without a drag on the
 * scroll area, or cancel all close the dialog.
 */
package com.fenratia.gkid.ui.course;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.StyleRes;
import androidx.constraintlayout.widget.ConstraintLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenratia.gkid.App;
import com.fenratia.gkid.R;
import com.fenratia.gkid.network.gkid.CourseReport;
import com.fenratia.gkid.network.user.LoginRsp;
import com.fenratia.gkid.utils.EventTrackHelper;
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

public class PunchDialog extends Dialog {

    private static final String TAG = PunchDialog.class.getSimpleName();
    private View rootView;
    private String schedule_id;
    /**
     * Base text for the QR code; refreshViews appends "&source=share", so the value is expected to
     * already contain a query string.
     */
    private String url;
    /**
     * The course report page, or the punch card screen (PunchAdapter).
     */
    Context context;
    /**
     * Stays null until setReport; while null, refreshViews returns at once and the poster keeps
     * its layout defaults.
     */
    private CourseReport report;

    private LinearLayout ll_content, ll_poster;
    private ImageView iv_picture, iv_course_type, iv_head_icon, iv_code;
    private TextView tv_name, tv_count_0, tv_count_1, tv_code_desc, tv_count_2;
    private ConstraintLayout cl_dialog;
    private TextView tv_timeline, tv_share, tv_cancel;

    private ScrollView sv_content;

    public PunchDialog(@NonNull Context context) {
        super(context, R.style.dialog_bottom_full);
        init(context);
    }

    public PunchDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        init(context);
    }

    /**
     * Runs in the constructor so rootView already exists when onCreate looks up child views. Both
     * window dimensions are set to MATCH_PARENT, so the layout covers the whole screen and
     * ll_content can act as a backdrop.
     */
    private void init(Context context) {
        this.context = context;
        Window window = getWindow();
        rootView = View.inflate(context, R.layout.dialog_punch, null);
        window.setContentView(rootView);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views must be found before listeners are attached or data is shown, since the next two
        // calls use the fields set here.
        findViews(rootView);
        setListeners();
        refreshViews();
    }

    private void findViews(View rootView) {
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
    }

    private void setListeners(){
        // The outermost container works as a backdrop: a click that no child consumes closes the
        // dialog.
        ll_content.setOnClickListener(view -> {
            if(isShowing()){
                dismiss();
            }
        });
        // Tracks whether the finger moved between down and up, so a plain tap on the scroll area
        // closes the dialog while a scroll does not. Any single ACTION_MOVE, however small, counts
        // as a move.
        sv_content.setOnTouchListener(new View.OnTouchListener() {
            private boolean moved = false;
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Called on every event so the parent does not take the gesture away from the
                // scroll view mid-scroll.
                view.getParent().requestDisallowInterceptTouchEvent(true);
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        moved = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        moved = true;
                        break;
                    case MotionEvent.ACTION_UP:
                        if(!moved && isShowing()){
                            dismiss();
                        }
                        break;
                }
                // Returning false lets the ScrollView still handle the event and scroll normally.
                return false;
            }
        });
        // These empty listeners make the poster and the dialog body consume their own clicks, so a
        // tap on them does not reach the backdrop listener and close the dialog.
        ll_poster.setOnClickListener(view -> {

        });
        cl_dialog.setOnClickListener(view -> {

        });
        tv_cancel.setOnClickListener(view -> {
            if(isShowing()){
                dismiss();
            }
        });
        tv_timeline.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onSingleClick(View v) {
                EventTrackHelper.getInstance().addClick(EventTrackHelper.EventId.WechatTimeline.name());
                // The share is stopped with a toast when the WeChat app is not installed, because
                // the request could not be delivered.
                boolean installed = App.getInstance().getIwxapi().isWXAppInstalled();
                if(!installed){
                    Toast.makeText(context, "手机不支持微信分享", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The poster is captured exactly as it is currently laid out, so refreshViews must
                // already have filled it.
                Bitmap bmp = ImageUtils.view2bitmap(ll_poster, 1);
                WXImageObject imageObject = new WXImageObject(bmp);

                WXMediaMessage msg = new WXMediaMessage();
                msg.mediaObject = imageObject;

                // The thumbnail has to be scaled before the full bitmap is recycled on the next
                // line, because createScaledBitmap reads from it.
                Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 150, 222, true);
                bmp.recycle();
                msg.thumbData = ImageUtils.bmpToByteArray(thumbBmp, true);

                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = buildTransaction("img");
                req.message = msg;
                // WXSceneTimeline posts to the timeline; the friend share below differs only in
                // its event id and its scene.
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
                App.getInstance().getIwxapi().sendReq(req);
            }
        });
        tv_share.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onSingleClick(View v) {
                EventTrackHelper.getInstance().addClick(EventTrackHelper.EventId.WechatFriend.name());
                boolean installed = App.getInstance().getIwxapi().isWXAppInstalled();
                if(!installed){
                    Toast.makeText(context, "手机不支持微信分享", Toast.LENGTH_SHORT).show();
                    return;
                }
                Bitmap bmp = ImageUtils.view2bitmap(ll_poster, 1);
                WXImageObject imageObject = new WXImageObject(bmp);

                WXMediaMessage msg = new WXMediaMessage();
                msg.mediaObject = imageObject;

                Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 150, 222, true);
                bmp.recycle();
                msg.thumbData = ImageUtils.bmpToByteArray(thumbBmp, true);

                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = buildTransaction("img");
                req.message = msg;
                // WXSceneSession sends to a chat instead of the timeline.
                req.scene = SendMessageToWX.Req.WXSceneSession;
                App.getInstance().getIwxapi().sendReq(req);
            }
        });
    }

    /**
     * Saves the current poster as a JPEG named from the local time. For example, 09:05:03 on the
     * first day of a month gives a name of the form GKid_lesson_yyyyMMdd_090503.jpg.
     */
    private void savePoster() {
        Bitmap bitmap = ImageUtils.view2bitmap(ll_poster, 1);
        @SuppressLint("SimpleDateFormat") SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
        ImageUtils.saveBitmap(context, bitmap, String.format(Locale.CHINA, "GKid_lesson_%s.jpg", simpleDateFormat.format(new Date())));
        Toast.makeText(context, "图片保存成功", Toast.LENGTH_SHORT).show();
    }

    /**
     * Gives each request a tag made of the type plus the current millisecond clock, so "img" and
     * 1234 give "img1234". A null type yields the digits alone.
     */
    final String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    private void refreshViews(){
        if(report == null)
            return;
        // A current child is required; its avatar and English name are read without a null check.
        LoginRsp.ChildBean child = App.getInstance().getChild();
        GlideUtils.showImage(iv_picture, R.drawable.daka_nocover,  report.getCourse().getThumbnail());
        GlideUtils.showCircleImage(iv_head_icon, child.getAvatar());
        // The badge follows the course name's suffix. "Phonics (A)" shows the A icon, a name
        // ending in "(B)" shows the B icon, and any other name hides the badge.
        if(report.getCourse().getName().endsWith("(A)")) {
            iv_course_type.setImageResource(R.mipmap.icn_type_a);
            iv_course_type.setVisibility(View.VISIBLE);
        }else if (report.getCourse().getName().endsWith("(B)")) {
            iv_course_type.setImageResource(R.mipmap.icn_type_b);
            iv_course_type.setVisibility(View.VISIBLE);
        }else{
            iv_course_type.setVisibility(View.GONE);
        }
        tv_name.setText(child.getEnglish_name());
        // Only three record names are used and all others are ignored. If a name appears more than
        // once, the last entry wins.
        for(CourseReport.RecordBean bean : report.getRecord()){
            if("mouth_open".equals(bean.getName())){
                // "%.0f" rounds to a whole number with no decimals, so 12.6 shows as "13" and 3.0
                // shows as "3".
                tv_count_0.setText(String.format(Locale.CHINA, "%.0f", bean.getValue()));
            }
            if("mouth_open_total".equals(bean.getName())){
                tv_count_1.setText(String.format(Locale.CHINA, "%.0f", bean.getValue()));
            }
            if("learned_course_count".equals(bean.getName())){
                tv_count_2.setText(String.format(Locale.CHINA, "%.0f", bean.getValue()));
            }
        }
        tv_code_desc.setText(String.format("扫码看我家%s读绘本", child.getEnglish_name()));
        // The QR bitmap is built here at 800 by 800 pixels in black on white, and then handed to
        // Glide for display.
        GlideUtils.showImage(iv_code, QRCodeUtils.createQRCodeBitmap(url + "&source=share", 800, 800, "UTF-8", "M", "1", Color.BLACK, Color.WHITE));
    }

    /**
     * This and setUrl take effect only if called before the dialog's first show, because the
     * poster is filled once in onCreate.
     */
    public void setReport(CourseReport report) {
        this.report = report;
    }

    public void setSchedule_id(String schedule_id) {
        this.schedule_id = schedule_id;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    private void punch() {
        if(context instanceof CourseReportActivity){
            ((CourseReportActivity) context).punch();
        }
    }
}
