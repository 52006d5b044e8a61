/*
 * Displays up to two images from URLs with rounded corners. Tapping an image opens a photo screen
 * for that image's URL. setData decides how many image views to show from the number of URLs: none
 * hides both, one shows only the first, and two or more show both and ignore any URLs past the
 * second. Images are loaded through Glide, tied to this view.
 */
package com.fenratia.gkid.widget;

import android.content.Context;
import androidx.constraintlayout.widget.ConstraintLayout;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.request.RequestOptions;
import com.fenratia.gkid.R;
import com.fenratia.gkid.ui.base.PhotoActivity;
import com.fenratia.gkid.utils.DisplayUtil;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class ShowView extends ConstraintLayout {

    private ImageView iv_item_1, iv_item_2;
    private int radius;

    public ShowView(Context context) {
        super(context);
        initView(context);
    }

    public ShowView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ShowView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        inflate(context, R.layout.layout_show, this);
        iv_item_1 = findViewById(R.id.iv_item_1);
        iv_item_2 = findViewById(R.id.iv_item_2);
        // The 20 dp corner radius is converted to pixels once, at construction, and used for every
        // later image.
        radius = DisplayUtil.dp2px(context, 20f);
    }

    public void setData(String... urls) {
        if (urls == null || urls.length == 0) {
            iv_item_1.setVisibility(GONE);
            iv_item_2.setVisibility(GONE);
        } else if (urls.length == 1) {
            iv_item_1.setVisibility(VISIBLE);
            iv_item_2.setVisibility(GONE);
            showImage(urls[0],iv_item_1);
            // The listener captures the URL array, so a tap opens the URL from the latest setData
            // call that showed this image.
            iv_item_1.setOnClickListener(v->{
                PhotoActivity.launch(iv_item_1.getContext(),urls[0]);
            });
        } else {
            iv_item_1.setVisibility(VISIBLE);
            iv_item_2.setVisibility(VISIBLE);
            showImage(urls[0],iv_item_1);
            showImage(urls[1],iv_item_2);
            iv_item_1.setOnClickListener(v->{
                PhotoActivity.launch(iv_item_1.getContext(),urls[0]);
            });
            iv_item_2.setOnClickListener(v->{
                PhotoActivity.launch(iv_item_2.getContext(),urls[1]);
            });
        }
    }

    private void showImage(String url, ImageView target) {
        // Glide.with(this) ties the request to the lifecycle of the activity or fragment hosting
        // this view. A zero margin rounds the image's own corners.
        Glide.with(this)
                .load(url)
                .apply(RequestOptions.bitmapTransform(new MultiTransformation<>(new RoundedCornersTransformation(radius, 0))))
                .into(target);
    }
}
