package com.fenratia.gkid.ui.course.moments;

import android.text.TextUtils;

import com.fenratia.gkid.network.moments.MomentsInfoRsp;

import io.reactivex.functions.Predicate;

/**
 * Keeps the moments that have a video to play.
 */
public class MomentFilter {
    public static final Predicate<MomentsInfoRsp.VideoBean> FILTER =
            video -> video != null && !TextUtils.isEmpty(video.getMoments_url());
}
