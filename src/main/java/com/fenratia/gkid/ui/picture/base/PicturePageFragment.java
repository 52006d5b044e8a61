/*
 * Shows one page of a picture book: an image, plus text whose words can be drawn in a highlight
 * color. initData checks the page data and builds the color helper, findViews binds the views only
 * if that helper exists, and the reader then drives highlighting through colorChanged and setText.
 * A null helper marks a page that failed its checks.
 */
package com.fenratia.gkid.ui.picture.base;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenratia.gkid.R;
import com.fenratia.gkid.ui.base.BaseFragment;
import com.fenratia.gkid.utils.GlideUtils;
import com.fenratia.gkid.utils.TextColorHelper;

public abstract class PicturePageFragment extends BaseFragment {
    private static final String TAG = "PicturePageFragment";

    protected int position;
    protected PicturePageInfo pageInfo;

    ImageView imageView;
    TextView textView;

    TextColorHelper colorHelper;

    public void setArguments(int position, PicturePageInfo pageInfo) {
        this.pageInfo = pageInfo;
        this.position = position;
    }

    @Override
    public final void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);

        // All three are dereferenced later, so a page without them closes the whole hosting
        // activity instead of showing.
        if (pageInfo == null || pageInfo.pagesBean == null || pageInfo.imageInfo == null) {
            Log.e(TAG, "initData: pageInfo == null || pageInfo.pagesBean == null || pageInfo.imageInfo == null");
            if (getActivity() != null) {
                getActivity().finish();
            }
            return;
        }

        colorHelper = new TextColorHelper();
        colorHelper.setText(pageInfo.pagesBean.getText(), getResources().getColor(R.color.black),
                getResources().getColor(R.color.blue));
    }

    @Override
    public void findViews(View rootView) {
        super.findViews(rootView);
        if (colorHelper == null) {
            return;
        }

        imageView = rootView.findViewById(R.id.iv_picture);
        textView = rootView.findViewById(R.id.tv_text);

        GlideUtils.showRoundImage(imageView, R.mipmap.placeholder, pageInfo.imageInfo.getDstFile(), 1, 0.64F, 0);

        // Starts with the same white highlight that setText uses when playback is off.
        textView.setText(colorHelper.getHighColorText(1000, Color.WHITE));
    }

    public boolean colorChanged(int color1, int color2) {
        if (colorHelper == null)//可能还没有初始化，text为空时
            return false;

        return colorHelper.colorChanged(color1, color2);
    }

    public void setText(boolean play, int nIndex, int color) {
        // textView is only set once findViews got past its colorHelper check, so this guard also
        // means colorHelper is not null below.
        if (textView == null) {
            return;
        }
        textView.setText(colorHelper.getHighColorText(nIndex, play ? color : Color.WHITE));
    }
}
