/*
 * Full-screen image viewer. launch() passes an image URL as the "url" extra, and onCreate loads it
 * into a zoomable PhotoView through GlideUtils. The back button closes the screen, and repeated
 * taps within one second are ignored.
 */
package com.fenratia.gkid.ui.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.github.chrisbanes.photoview.PhotoView;
import com.fenratia.gkid.R;
import com.fenratia.gkid.utils.GlideUtils;
import com.fenratia.gkid.utils.LogManager;
import com.jakewharton.rxbinding3.view.RxView;

import java.util.concurrent.TimeUnit;

public class PhotoActivity extends BaseActivity {

    private static final String TAG = "PhotoActivity";

    private ImageView iv_back;
    private PhotoView pv_photo;

    public static void launch(Context context,String url) {
        Intent intent = new Intent(context,PhotoActivity.class);

        intent.putExtra("url",url);

        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_photo;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        //去除title
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //去除状态栏...
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // The window feature and fullscreen flag must come before this call, because BaseActivity
        // sets the content view inside it and requestWindowFeature fails once content is set.
        super.onCreate(savedInstanceState);

        String url = getIntent().getStringExtra("url");
        LogManager.i(TAG,"onCreate() photo url："+url);

        // pv_photo is already found here because BaseActivity.onCreate ran findViews. A missing or
        // empty URL leaves the viewer blank.
        if (TextUtils.isEmpty(url)) {
            LogManager.e(TAG,"photo url is empty");
            return;
        }

        GlideUtils.showImage(pv_photo,url);
    }

    @Override
    protected final void findViews() {
        super.findViews();

        iv_back = findViewById(R.id.iv_back);
        pv_photo = findViewById(R.id.pv_photo);
    }

    @Override
    protected final void setListeners() {
        super.setListeners();

        // throttleFirst lets the first click through and drops the rest for one second. The
        // subscription is disposed with the activity through addDisposable.
        addDisposable(RxView.clicks(iv_back)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(unit -> PhotoActivity.this.finish()));
    }
}
