/*
 * Shows one page of the read-along together with three star images for that page's evaluation
 * result. The activity stores each accepted result with setEvalResult and then calls showStar.
 * When the view is rebuilt, findViews redraws the stars from any result the page already holds.
 */
package com.fenratia.gkid.ui.picture.read;

import android.view.View;
import android.widget.ImageView;

import com.fenratia.gkid.R;
import com.fenratia.gkid.audio.EvalResult;
import com.fenratia.gkid.ui.picture.base.PicturePageFragment;
import com.fenratia.gkid.utils.GkidUtils;

public class PictureReadFragment extends PicturePageFragment {
    public static final String TAG = "PictureReadFragment";
    public ImageView iv_star_0;
    public ImageView iv_star_1;
    public ImageView iv_star_2;
    @Override
    public final void findViews(View rootView) {
        super.findViews(rootView);
        iv_star_0 = rootView.findViewById(R.id.iv_star_0);
        iv_star_1 = rootView.findViewById(R.id.iv_star_1);
        iv_star_2 = rootView.findViewById(R.id.iv_star_2);
        if (pageInfo != null) {
            showStar();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_picture_read;
    }

    public void setEvalResult(EvalResult result) {
        pageInfo.result = result;
    }

    public void showStar() {
        GkidUtils.showEvalStars(pageInfo.result, iv_star_0, iv_star_1, iv_star_2);
    }
}
