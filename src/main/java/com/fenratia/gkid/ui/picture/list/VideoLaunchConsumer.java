package com.fenratia.gkid.ui.picture.list;

import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.fenratia.gkid.ui.base.VideoActivity;
import com.fenratia.gkid.utils.LogManager;

import io.reactivex.functions.Consumer;

/**
 * Opens the video player on a presigned URL, titled with the video's title.
 */
public class VideoLaunchConsumer implements Consumer<String> {
    private static final String TAG = "VideoListFragment";

    private final Fragment fragment;
    private final String title;

    public VideoLaunchConsumer(Fragment fragment, String title) {
        this.fragment = fragment;
        this.title = title;
    }

    @Override
    public void accept(String url) {
        if (TextUtils.isEmpty(url)) {
            LogManager.e(TAG, "loadVideoUrlAndLaunch() videoUrl is empty");
            return;
        }
        // The answer may come after the fragment has left its activity.
        if (fragment.getActivity() != null) {
            VideoActivity.launch(fragment.getActivity(), url, title);
        }
    }
}
