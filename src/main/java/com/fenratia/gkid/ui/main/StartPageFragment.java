/*
 * Shows one onboarding page: an HTML title, a subtitle and a picture. The page data reaches the
 * fragment as a JSON string in its arguments and is decoded in initData and applied in findViews,
 * so the content appears only if initData has run first.
 */
package com.fenratia.gkid.ui.main;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenratia.gkid.R;
import com.fenratia.gkid.ui.base.BaseFragment;
import com.fenratia.gkid.utils.LogUtil;
import com.google.gson.Gson;

public class StartPageFragment extends BaseFragment {
    private static final String TAG = "StartPageFragment";
    private TextView tv_title;
    private TextView tv_subtitle;
    private ImageView iv_picture;
    private StartPageInfo startPageInfo;

    @Override
    public void findViews(View view) {
        super.findViews(view);
        tv_title = view.findViewById(R.id.tv_title);
        tv_subtitle = view.findViewById(R.id.tv_subtitle);
        iv_picture = view.findViewById(R.id.iv_picture);
        // When the arguments are missing or fail to decode, the views keep what the layout
        // defines.
        if (startPageInfo != null) {
            // Html.fromHtml renders the font color tags in the titles as colored text.
            tv_title.setText(Html.fromHtml(startPageInfo.getTitle()));
            tv_subtitle.setText(startPageInfo.getSubTitle());
            iv_picture.setImageResource(startPageInfo.getPicResid());
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_start_page;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            try {
                String json = bundle.getString("startPageInfoJson");
                Gson gson = new Gson();
                // A decode failure is logged and startPageInfo stays null.
                startPageInfo = gson.fromJson(json, StartPageInfo.class);
            } catch (Exception e) {
                LogUtil.e(TAG, e);
            }
        }
    }

    /**
     * Overloads setArguments(Bundle): the page data is stored as JSON in the arguments Bundle,
     * which the framework keeps when it recreates the fragment.
     */
    public void setArguments(StartPageInfo startPageInfo) {
        Bundle bundle = new Bundle();
        Gson gson = new Gson();
        bundle.putString("startPageInfoJson", gson.toJson(startPageInfo));
        setArguments(bundle);
    }
}
