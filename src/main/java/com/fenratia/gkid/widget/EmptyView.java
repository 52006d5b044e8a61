/*
 * Placeholder for empty content: a ScrollView that inflates a layout with an icon, title, subtitle
 * and action text, filled in through init or the separate setters. Missing text or a null listener
 * hides the matching child as INVISIBLE, which keeps its space in the layout. In contrast, show
 * and hide switch the whole view between VISIBLE and GONE.
 */
package com.fenratia.gkid.widget;

import android.content.Context;
import androidx.annotation.DrawableRes;
import androidx.constraintlayout.widget.ConstraintLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.fenratia.gkid.R;

public class EmptyView extends ScrollView {

    private ImageView iv_icon;
    private TextView tv_title, tv_sub_title, tv_action;

    public EmptyView(Context context) {
        super(context);
        initView(context);
    }

    public EmptyView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public EmptyView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Called from every constructor, so the child views exist before any setter runs; the inflated
     * layout is attached under this view.
     */
    private void initView(Context context) {
        ConstraintLayout.inflate(context, R.layout.layout_empty, this);
        iv_icon = findViewById(R.id.iv_icon);
        tv_title = findViewById(R.id.tv_title);
        tv_sub_title = findViewById(R.id.tv_sub_title);
        tv_action = findViewById(R.id.tv_action);
    }

    public void init(@DrawableRes int iconRes, String title, String subTitle, OnClickListener listener) {
        iv_icon.setImageResource(iconRes);
        setTitle(title);
        setSubTitle(subTitle);
        setAction(listener);
    }

    public void setTitle(String title) {
        // TextUtils.isEmpty treats null and "" alike, so either one hides the title.
        if (TextUtils.isEmpty(title)) {
            tv_title.setVisibility(View.INVISIBLE);
        } else {
            tv_title.setText(title);
            tv_title.setVisibility(View.VISIBLE);
        }
    }

    public void setSubTitle(String subTitle) {
        if (TextUtils.isEmpty(subTitle)) {
            tv_sub_title.setVisibility(View.INVISIBLE);
        } else {
            tv_sub_title.setText(subTitle);
            tv_sub_title.setVisibility(View.VISIBLE);
        }
    }

    public void setAction(OnClickListener listener) {
        if (listener == null){
            tv_action.setVisibility(View.INVISIBLE);
        }else {
            tv_action.setVisibility(View.VISIBLE);
        }
        // The listener is set even when it is null, so passing null also clears any earlier click
        // handler.
        tv_action.setOnClickListener(listener);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }
}
