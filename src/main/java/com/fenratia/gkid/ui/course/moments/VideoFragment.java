/*
 * Plays one looping short video and overlays controls for likes, an interaction mode and a
 * word/card flip. initData reads the video bean, course id and video type from the arguments.
 * findViews then binds the player, the error view and throttled click streams, which call the like
 * APIs in NetworkApi. Visibility hints, resume and pause start or pause playback. Three lifecycle
 * flags let volume events spawn gilly animations only while the page is shown and interaction is
 * on. The interaction mode is kept in the static MomentsActivity.VAD_FLAG, so it outlives this
 * fragment.
 */
package com.fenratia.gkid.ui.course.moments;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.fenratia.gkid.R;
import com.fenratia.gkid.audio.SoundPoolHelper;
import com.fenratia.gkid.eventtrack.ShortVideoPlayEvent;
import com.fenratia.gkid.network.NetworkApi;
import com.fenratia.gkid.network.moments.MomentsInfoRsp;
import com.fenratia.gkid.ui.base.BaseFragment;
import com.fenratia.gkid.utils.EventTrackHelper;
import com.fenratia.gkid.utils.LogUtil;
import com.fenratia.gkid.widget.GillyView;
import com.fenratia.gkid.widget.NetworkAbnormalView;
import com.jakewharton.rxbinding3.view.RxView;
import com.pili.pldroid.player.PLOnErrorListener;
import com.pili.pldroid.player.PLOnPreparedListener;
import com.pili.pldroid.player.widget.PLVideoView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.net.ConnectException;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VideoFragment extends BaseFragment implements PLOnErrorListener, PLOnPreparedListener{

    private static final String TAG = "VideoFragment";
    /**
     * Argument keys: MOMENTS holds the parcelable video bean, USER_COURSE_ID the course id sent
     * with like requests, and VIDEO_TYPE the type string reported in play events.
     */
    public static final String MOMENTS = "MOMENTS";
    public static final String USER_COURSE_ID = "USER_COURSE_ID";
    public static final String VIDEO_TYPE = "VIDEO_TYPE";

    private PLVideoView plv_video;
    private ImageView tv_play;
    private LinearLayout ll_error;
    private NetworkAbnormalView nav_abnormal;

    private ImageView iv_mute;
    private TextView tv_mute;
    private ImageView iv_like;
    private TextView tv_like;
    private TextView tv_word;
    private ImageView iv_card;
    private GillyView gv_gilly;

    private String user_course_id;
    private MomentsInfoRsp.VideoBean video;
    /**
     * This default is replaced in initData by the VIDEO_TYPE argument, and that argument may be
     * absent.
     */
    private String videoType = VideoType.CLASS.name().toLowerCase();

    /**
     * These three flags gate Event. isViewCreated is set in onCreateView. isUIVisible follows the
     * visibility hint and the hidden state. isLoaded is set once the page has been both created
     * and shown.
     */
    public boolean isLoaded;
    public boolean isUIVisible;
    private boolean isViewCreated;

    /**
     * Formats a like count with one truncated decimal, not a rounded one. For example, 1234567
     * gives 12 hundred-thousands, so "1.2m". 1999 gives 19 hundreds, so "1.9k". 2000 gives 20
     * hundreds, so the zero decimal is dropped and the result is "2k". Counts below 1000 are
     * printed as they are.
     */
    private String getLikeCount(int count){
        String likeCount;
        if (count >= 1000000) { // 大于等于100万
            int thousands = count / 100000; // 十万位以上数值
            int remainder = thousands % 10; // 小数位
            int remainderInt = thousands / 10; // 整数位
            String na = ".";
            likeCount = new StringBuilder().append(remainderInt).append(remainder != 0 ? new StringBuilder(na).append(remainder).toString() : "").append("m").toString();
        } else if (count >= 1000) { // 小于100万 大于等于1千
            int hundreds = count / 100; // 百位以上数值
            int remainder = hundreds % 10; // 小数位
            int remainderInt = hundreds / 10; // 整数位
            String na = ".";
            likeCount = new StringBuilder().append(remainderInt).append(remainder != 0 ? new StringBuilder(na).append(remainder).toString() : "").append("k").toString();
        } else { // 小于1千
            likeCount = String.valueOf(count);
        }
        return likeCount;
    }

    /**
     * Reads the interaction mode back from the mute label. The result is true only when the label
     * equals the text that switchActive(true) sets, so both methods must keep the same string.
     */
    private boolean isActive(){
        return tv_mute.getText().equals("\u4e92\u52a8\u5f00");
    }

    /**
     * Returns false before the video bean is set, which lets the like stream run before initData
     * without a null dereference.
     */
    private boolean isLiked() {
        if (video != null) {
            return video.isIs_like();
        } else {
            return false;
        }
    }

    private void pause(){
        plv_video.pause();
        tv_play.setVisibility(View.VISIBLE);
    }

    /**
     * When the video is not liked, the label shows the word "like" instead of the count.
     */
    private void setLike(boolean isLike, String count){
        if(isLike){
            iv_like.setImageResource(R.mipmap.icn_moments_liked);
            tv_like.setText(count);
        } else {
            iv_like.setImageResource(R.mipmap.icn_moments_like);
            tv_like.setText("like");
        }
    }

    /**
     * Each call to newGilly adds one animation, so a volume of 0 adds nothing and a large volume
     * adds that many at once.
     */
    private void starGilly(int count) {
        Log.i(TAG, "starGilly() " + count);
        for (int i = 0; i < count; i++) {
            gv_gilly.newGilly();
        }
    }

    /**
     * Logs a play event whenever playback is started, including each resume and each visibility
     * change. It also applies the shared VAD_FLAG again, so a mode changed on another page is
     * shown here before playing.
     */
    private void start() {
        if (video != null) {
            addClick(EventTrackHelper.EventId.ShortVideo.name(), new ShortVideoPlayEvent(video.getMoments_url(), videoType));
        }

        switchActive(MomentsActivity.VAD_FLAG == 1);
        plv_video.start();
        tv_play.setVisibility(View.GONE);
    }

    /**
     * Sets the icon, the label that isActive reads and the static flag together. All three must
     * change as one, or isActive and the other pages will disagree.
     */
    private void switchActive(boolean active){
        if(active){
            iv_mute.setImageResource(R.mipmap.icn_moments_mute);
            tv_mute.setText("\u4e92\u52a8\u5f00");
            MomentsActivity.VAD_FLAG = MomentsActivity.VAD_FLAG_ON;
        } else {
            iv_mute.setImageResource(R.mipmap.icn_moments_muted);
            tv_mute.setText("\u4e92\u52a8\u5173");
            MomentsActivity.VAD_FLAG = MomentsActivity.VAD_FLAG_OFF;
        }
    }

    /**
     * Swaps the word text and the card image by scaling one from 1 to 0 and the other from 0 to 1
     * about their centres over 300 ms. The branch is chosen by whether the card is currently GONE.
     * setFillAfter keeps each view at its end scale.
     */
    private void switchWordCard(){
        if(iv_card.getVisibility() == View.GONE){
            ScaleAnimation as_card_word = new ScaleAnimation(1, 0, 1, 0, Animation.RELATIVE_TO_SELF, 0.5F,Animation.RELATIVE_TO_SELF,0.5F);
            ScaleAnimation as_word_card = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5F,Animation.RELATIVE_TO_SELF,0.5F);
            // The final visibilities are applied when the shrinking animation ends. This leaves
            // the view that was just revealed VISIBLE and the other GONE, which sets up the branch
            // for the next tap.
            as_card_word.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    getWordView(VideoFragment.this).setVisibility(View.VISIBLE);
                    getCardView(VideoFragment.this).setVisibility(View.GONE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    getWordView(VideoFragment.this).setVisibility(View.GONE);
                    getCardView(VideoFragment.this).setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            as_card_word.setDuration(300);
            as_word_card.setDuration(300);
            as_word_card.setInterpolator(new DecelerateInterpolator());
            as_card_word.setInterpolator(new DecelerateInterpolator());

            as_card_word.setFillAfter(true);
            as_word_card.setFillAfter(true);

            tv_word.startAnimation(as_card_word);
            iv_card.startAnimation(as_word_card);
        } else {
            // Mirror of the first branch: the card shrinks and the word grows. The listener leaves
            // the word VISIBLE and the card GONE.
            ScaleAnimation as_word_card = new ScaleAnimation(1, 0, 1, 0, Animation.RELATIVE_TO_SELF, 0.5F,Animation.RELATIVE_TO_SELF,0.5F);
            ScaleAnimation as_card_word = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5F,Animation.RELATIVE_TO_SELF,0.5F);
            as_word_card.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    getCardView(VideoFragment.this).setVisibility(View.VISIBLE);
                    getWordView(VideoFragment.this).setVisibility(View.GONE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    getCardView(VideoFragment.this).setVisibility(View.GONE);
                    getWordView(VideoFragment.this).setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            as_word_card.setDuration(300);
            as_card_word.setDuration(300);
            as_card_word.setInterpolator(new DecelerateInterpolator());
            as_word_card.setInterpolator(new DecelerateInterpolator());

            as_word_card.setFillAfter(true);
            as_card_word.setFillAfter(true);

            tv_word.startAnimation(as_card_word);
            iv_card.startAnimation(as_word_card);
        }
    }

    /**
     * Static accessors used by the anonymous animation listeners to reach this fragment's views.
     */
    public static TextView getWordView(VideoFragment fragment){
        return fragment.tv_word;
    }

    public static ImageView getCardView(VideoFragment fragment){
        return fragment.iv_card;
    }

    /**
     * Delivered on the main thread through the bus, because busRegister returns true. The volume
     * becomes the number of gilly animations, but only when the view exists, the page is visible
     * and loaded, and interaction mode is on.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(MomentsVolumeEvent event) {
        LogUtil.i(TAG, "MomentsVolumeEvent() " + event.getVolume());
        if (this.isViewCreated == true && this.isUIVisible == true && this.isLoaded == true) {
            if (isActive()) {
                starGilly(event.getVolume());
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_video;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // This throws if the arguments are missing. findViews dereferences video, so this method
        // must have filled it before views are bound.
        video = getArguments().getParcelable(MOMENTS);
        user_course_id = getArguments().getString(USER_COURSE_ID);
        videoType = getArguments().getString(VIDEO_TYPE);

        Log.i(TAG, "initView() url = " + video.getMoments_url());
        Log.i(TAG, "initView() id = " + video.getId());
        Log.i(TAG, "initView() user_course_id = " + user_course_id);
        Log.i(TAG, "initView() videoType = " + videoType);
    }

    @Override
    public void findViews(View view) {
        tv_play = view.findViewById(R.id.tv_play);
        ll_error = view.findViewById(R.id.ll_error);
        nav_abnormal = view. findViewById(R.id.nav_abnormal);

        iv_mute = view.findViewById(R.id.iv_mute);
        tv_mute = view.findViewById(R.id.tv_mute);
        iv_like = view.findViewById(R.id.iv_like);
        tv_like = view.findViewById(R.id.tv_like);
        tv_word = view.findViewById(R.id.tv_word);
        iv_card = view.findViewById(R.id.iv_card);
        gv_gilly = view.findViewById(R.id.gv_gilly);

        // The player loops, and it reports errors and preparation back to this fragment through
        // onError and onPrepared.
        plv_video = view.findViewById(R.id.plv_video);
        plv_video.setLooping(true);
        plv_video.setOnErrorListener(this);
        plv_video.setOnPreparedListener(this);

        Glide.with(view.getContext()).load(video.getImage_url()).into(iv_card);
        plv_video.setVideoPath(video.getMoments_url());
        setLike(video.isIs_like(), getLikeCount(video.getLike_count()));
        tv_word.setText(video.getWord());

        // Retry sets the same path again and shows loading. A later onPrepared hides the error
        // view, and another failure shows it again through onError.
        nav_abnormal.setRetry(view1 -> {
            plv_video.setVideoPath(video.getMoments_url());
            nav_abnormal.startLoading();
        });

        // Tapping anywhere on the root view toggles playback. throttleFirst drops any further taps
        // for one second after the first, and the same holds for each click stream below.
        addDisposable(RxView.clicks(view).throttleFirst(1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(o -> {
            if (plv_video.isPlaying()) {
                pause();
            } else {
                start();
            }
        }));
        addDisposable(RxView.clicks(iv_mute).throttleFirst(1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(o -> {
            switchActive(!isActive());
        }));
        addDisposable(RxView.clicks(tv_word).throttleFirst(1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(o -> {
            switchWordCard();
            SoundPoolHelper.getInstance().playAsserts(getContext(), "audio/click_card.mp3");
        }));
        addDisposable(RxView.clicks(iv_card).throttleFirst(1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(o -> {
            switchWordCard();
            SoundPoolHelper.getInstance().playAsserts(getContext(), "audio/click_card.mp3");
        }));
        // Picks dislike or like from the current state. onErrorResumeNext with an empty Observable
        // swallows network failures, so the click stream keeps working after one fails.
        addDisposable(RxView.clicks(iv_like).throttleFirst(1, TimeUnit.SECONDS)
                .map(o -> {
                    return !isLiked();
                }).flatMap(aBoolean -> {
                    if (isLiked()) {
                        return NetworkApi.getInstance().momentsDislike(user_course_id, video.getId()).onErrorResumeNext(Observable.empty());
                    } else {
                        return NetworkApi.getInstance().momentsLike(user_course_id, video.getId()).onErrorResumeNext(Observable.empty());
                    }
                }).observeOn(AndroidSchedulers.mainThread()).subscribe(rsp -> {
                    // The local state changes only after a successful response that has data. The
                    // flag is flipped here, and the count is taken from the server rather than
                    // changed by one.
                    if (rsp == null || !rsp.isSuccess() || rsp.getData() == null) {
                        return;
                    }
                    video.setIs_like( !isLiked());
                    video.setLike_count(rsp.getData().getLike_count());
                    setLike(video.isIs_like(), getLikeCount(video.getLike_count()));
                }));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Marks the view as created so that later visibility hints can set isLoaded and Event can
        // act.
        isViewCreated = true;
        return super.rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            isUIVisible = true;
            if (isViewCreated) {
                isLoaded = true;
            }
        } else {
            isUIVisible = false;
        }
        if (plv_video == null) {
            return;
        }

        if (isVisibleToUser) {
            start();
        } else {
            pause();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Covers a page that was already visible before its view was created, so isLoaded is still
        // set.
        if (getUserVisibleHint() && !isLoaded && isViewCreated && isUIVisible) {
            isLoaded = true;
        }
    }

    @Override
    public boolean busRegister() {
        return true;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hidden fragments stop receiving animations from Event, and onResume no longer restarts
        // them.
        isUIVisible = !hidden;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes playback only if this page is the visible one, so off-screen pages stay paused.
        if (plv_video != null && isUIVisible) {
            start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (plv_video != null) {
            pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the player when the fragment is destroyed, after onPause has already paused it.
        if (plv_video != null) {
            plv_video.stopPlayback();
        }
    }

    @Override
    public boolean onError(int errorCode) {
        Log.e(TAG, "Error happened, errorCode = " + errorCode);
        ll_error.setVisibility(View.VISIBLE);
        nav_abnormal.showAbnormal(new ConnectException());
        return false;
    }

    @Override
    public void onPrepared(int i) {
        ll_error.setVisibility(View.GONE);
        nav_abnormal.hide();
    }
}
