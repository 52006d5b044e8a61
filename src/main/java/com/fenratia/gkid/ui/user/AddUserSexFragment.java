/*
 * Drives the gender step: the image and the label for each side share one click listener that
 * stores "M" or "F" in childBean, redraws the icons and calls finishStep(true). refreshViews shows
 * the chosen side with its selected icon and the other with its plain one. isCompleted is true
 * once any gender is stored.
 */
package com.fenratia.gkid.ui.user;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenratia.gkid.R;
import com.fenratia.gkid.utils.NoDoubleClickListener;

/**
 * 添加或更新孩子资料--性别
 */
public class AddUserSexFragment extends AddUserBaseFragment {
    private ImageView iv_boy;
    private TextView tv_boy;
    private ImageView iv_girl;
    private TextView tv_girl;


    @Override
    public final void findViews(View rootView) {
        super.findViews(rootView);
        iv_boy = rootView.findViewById(R.id.iv_boy);
        tv_boy = rootView.findViewById(R.id.tv_boy);
        iv_girl = rootView.findViewById(R.id.iv_girl);
        tv_girl = rootView.findViewById(R.id.tv_girl);

        refreshViews();
    }

    /**
     * Created when the fragment is constructed, before setListeners attaches it to the image and
     * the label.
     */
    View.OnClickListener maleClickListener = new NoDoubleClickListener() {
        @Override
        public final void onSingleClick(View v) {
            childBean.setGender("M");
            refreshViews();
            finishStep(true);
        }
    };
    View.OnClickListener femaleClickListener = new NoDoubleClickListener() {
        @Override
        public final void onSingleClick(View v) {
            childBean.setGender("F");
            refreshViews();
            finishStep(true);
        }
    };

    @Override
    public final void setListeners() {
        super.setListeners();

        iv_boy.setOnClickListener(maleClickListener);
        tv_boy.setOnClickListener(maleClickListener);
        iv_girl.setOnClickListener(femaleClickListener);
        tv_girl.setOnClickListener(femaleClickListener);

    }

    @Override
    public boolean isCompleted() {
        // Checks only that the value is non-empty, not that it is "M" or "F".
        return childBean != null && !TextUtils.isEmpty(childBean.getGender());
    }

    private void refreshViews() {
        if (childBean == null) return;

        String gender = childBean.getGender();
        if (!TextUtils.isEmpty(gender)) {

            // Each match returns early, so the fallback below runs only for an empty or unknown
            // value such as "X".
            if(gender.equals("M")){
                iv_boy.setImageResource(R.mipmap.nan_selected);
                iv_girl.setImageResource(R.mipmap.nv);
                return;
            }
            if(gender.equals("F")){
                iv_boy.setImageResource(R.mipmap.nan);
                iv_girl.setImageResource(R.mipmap.nv_selected);
                return;
            }
        }
        // No known gender selected: show both unselected
        iv_boy.setImageResource(R.mipmap.nan);
        iv_girl.setImageResource(R.mipmap.nv);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_add_user_sex;
    }
}
