/*
 * Page fragment for listen mode that supplies only its own layout; its behaviour comes from
 * PicturePageFragment.
 */
package com.fenratia.gkid.ui.picture.listen;

import com.fenratia.gkid.R;
import com.fenratia.gkid.ui.picture.base.PicturePageFragment;

public class PictureListenFragment extends PicturePageFragment {
    public static final String TAG="PictureListenFragment";

    @Override
    public int getLayoutId() {
        return R.layout.fragment_picture_listen;
    }
}
