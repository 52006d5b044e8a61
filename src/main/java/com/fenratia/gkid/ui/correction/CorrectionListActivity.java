/*
 * Shows a paged list of the user's correction records with teacher voice feedback. It loads 20
 * records per request from NetworkApi and hands them to CorrectionListAdapter. Pull-to-refresh
 * reloads from offset 0 and replaces the data, while load-more uses the current item count as the
 * offset and appends. Tapping a row's voice button plays its first correction online and marks the
 * record acknowledged. Tapping the same row again, pausing, clip completion or a player error
 * stops playback through stopPlayAudio, which logs the listened length for the playing record and
 * then clears the adapter's play position. Thumb changes arrive as ThumbEvent on the event bus and
 * are written into the adapter's records.
 */
package com.fenratia.gkid.ui.correction;

import android.app.Activity;
import android.media.MediaPlayer;
import android.view.WindowManager;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.fenratia.gkid.utils.JsonUtils;

import com.fenratia.gkid.R;
import com.fenratia.gkid.audio.MediaPlayerHelper;
import com.fenratia.gkid.audio.MediaPlayerOnlineHelper;
import com.fenratia.gkid.eventtrack.CorrectionListenEvent;
import com.fenratia.gkid.network.NetworkApi;
import com.fenratia.gkid.network.gkid.CorrectionRsp;
import com.fenratia.gkid.network.gkid.UserAckReq;
import com.fenratia.gkid.ui.base.BaseAudioActivity;
import com.fenratia.gkid.utils.DisplayUtil;
import com.fenratia.gkid.utils.EventTrackHelper;
import com.fenratia.gkid.utils.LogUtil;
import com.fenratia.gkid.widget.EmptyView;
import com.fenratia.gkid.widget.SpacesItemDecoration;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import io.reactivex.android.schedulers.AndroidSchedulers;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CorrectionListActivity extends BaseAudioActivity implements CorrectionListAdapter.ItemClickCallBack {
    private static final String TAG = "CorrectionListActivity";
    /**
     * Page size sent with every request. Because load-more passes the item count as the offset,
     * pages follow on without gaps: after 40 items the next request starts at 40.
     */
    private int numPerPage = 20;
    /**
     * Offset 0 marks a refresh: the data is replaced, the empty view is toggled and the refresh
     * spinner is ended instead of the load-more one.
     */
    public static final int firstPage = 0;

    private XRecyclerView xRecyclerView;
    private CorrectionListAdapter listAdapter;
    private EmptyView emptyView;

    /**
     * Runs when the online clip finishes. It posts to the main thread because stopPlayAudio
     * touches the adapter and views, and it does nothing once the activity is finishing.
     */
    public MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            LogUtil.d(TAG, "onCompletion() called with: mp = [" + mp + "]");
            if (CorrectionListActivity.this.isFinishing()) {
                return;
            }
            // 播放完毕，按完整时长记录
            CorrectionListActivity.this.runOnUiThread(() -> stopPlayAudio(true));
        }
    };

    /**
     * Stops without the full-length fallback, so the logged length is whatever position the player
     * had reached. Returning false reports the error as not handled.
     */
    public MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            LogUtil.d(TAG, "onError() called with: mp = [" + mp + "], what = [" + what + "], extra = [" + extra + "]");

            if (CorrectionListActivity.this.isFinishing()) {
                return false;
            }

            CorrectionListActivity.this.runOnUiThread(() -> stopPlayAudio(false));
            return false;
        }
    };

    @Override
    public int getLayoutId() {
        // Keeps the screen on while this list is shown, set as a side effect of supplying the
        // layout.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, 
                             WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        return R.layout.activity_correction_list;
    }


    @Override
    public void onPause() {
        super.onPause();
        // Stops playback and logs the listened length whenever the activity leaves the foreground.
        stopPlayAudio(false);
    }

    @Override
    public void findViews() {
        super.findViews();

        xRecyclerView = findViewById(R.id.xRecyclerView);

        // 设置布局管理器
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        xRecyclerView.setLayoutManager(layoutManager);

        // 设置间隔
        int divider = DisplayUtil.dp2px(getApplicationContext(), 20);
        xRecyclerView.addItemDecoration(new SpacesItemDecoration(divider, 1, 1));

        xRecyclerView.getDefaultRefreshHeaderView().setRefreshTimeVisible(true);
        xRecyclerView.setRefreshProgressStyle(22);
        xRecyclerView.setLoadingMoreProgressStyle(22);

        emptyView = findViewById(R.id.ev_empty);
        emptyView.init(
                R.mipmap.img_comment, "暂无老师点评", "每周学习后可以获得\n老师语音点评哦", null);

        setCollapseToolbarBack(true);
        setToolbarTitle("点评记录");
    }

    @Override
    public void setListeners() {
        xRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                loadData(firstPage);
            }

            @Override
            public void onLoadMore() {
                // Offset equals the rows already shown, e.g. with 20 rows this requests items 20
                // to 39.
                loadData(listAdapter.getItemCount());
            }
        });

        listAdapter = new CorrectionListAdapter();
        listAdapter.setClickCallBack(this);
        xRecyclerView.setAdapter(listAdapter);

        // Initial load, run only after the adapter exists because the result handlers write into
        // it.
        loadData(firstPage);
    }

    private void loadData(int offset) {
        // Without a login response no request is made, and neither spinner is completed here.
        if (NetworkApi.getInstance().getLoginRsp() == null) {
            return;
        }

        addDisposable(
                NetworkApi.getInstance().getCorrectionList(offset, numPerPage)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(list -> {
                            // The offset decides between replacing and appending, and which
                            // spinner to end.
                            if (offset == firstPage) {
                                if (list == null || list.size() == 0) {
                                    // 显示暂无数据
                                    emptyView.show();
                                } else {
                                    emptyView.hide();
                                }

                                // 设置新数据
                                listAdapter.setData(list);
                                // 刷新完成
                                xRecyclerView.refreshComplete();
                            } else {
                                // 追加数据
                                listAdapter.addData(list);
                                // 加载完成
                                xRecyclerView.loadMoreComplete();
                            }

                            // 刷新界面
                            listAdapter.notifyDataSetChanged();
                        }, throwable -> {
                            // On failure the error goes to JsonUtils, and the spinner matching
                            // this request is ended so the user can pull again.
                            JsonUtils.handleThrowable(throwable, getApplicationContext(), 0);

                            // 刷新结束
                            if (offset == firstPage) {
                                xRecyclerView.refreshComplete();
                            } else {
                                xRecyclerView.loadMoreComplete();
                            }
                        }));
    }

    private void logPlayEvent(long length) {
        LogUtil.d(TAG, "logPlayEvent() called with: length = [" + length + "]");

        // Depends on the adapter's play position still pointing at the playing row, so this must
        // run before stopPlayAudio resets it.
        CorrectionRsp.CorrectionListBean bean = listAdapter.getPlayCorrection();
        if (bean == null) {
            return;
        }

        // The length arrives in milliseconds and is logged in seconds, e.g. 4500 becomes 4.5.
        addClick(EventTrackHelper.EventId.SpeakCorrect.name(), new CorrectionListenEvent(
                bean.getId(), length / 1000.0));
    }

    void stopPlayAudio(boolean setFull) {
        // The position is read before stopping. On completion it can be 0, so setFull substitutes
        // the total duration, e.g. a 30000 ms clip logs 30 seconds.
        long duration = MediaPlayerHelper.getInstance().getCurrentPosition();
        if (setFull && duration == 0) {
            duration = MediaPlayerHelper.getInstance().getDuration();
        }

        LogUtil.i(TAG, "stopPlayAudio: length = " + duration);
        // 记录播放
        logPlayEvent(duration);

        // Stopping comes after logging so that the position read above is still the live one.
        MediaPlayerOnlineHelper.getInstance().stop();

        // A finishing activity skips the adapter update.
        if (isFinishing()) {
            return;
        }

        // -1 means no row is playing, so every row shows the static speaker icon.
        listAdapter.setPlayPosition(-1);
        // 刷新界面
        listAdapter.notifyDataSetChanged();
    }

    @Override
    protected boolean busRegister() {
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(ThumbEvent thumbEvent) {
        // Updates only the stored records; rows show the new thumb state when they are next bound.
        listAdapter.update(thumbEvent);
    }

    @Override
    public void onAudioPlay(int position, CorrectionRsp correctionRsp) {
        // Tapping the row that is already playing acts as a stop toggle.
        if (listAdapter.getPlayPosition() == position) {
            stopPlayAudio(false);
            return;
        }

        // Only the first correction of the record is played.
        CorrectionRsp.CorrectionListBean bean = correctionRsp.getCorrection_list().get(0);
        // 设置播放位置
        listAdapter.setPlayPosition(position);
        // 刷新界面
        listAdapter.notifyDataSetChanged();

        // 设置播放源
        MediaPlayerOnlineHelper.getInstance().playOnline(getApplicationContext(),
                bean.getUrl(), completionListener, errorListener);

        // The ack is sent only while the record is unacknowledged. The flag is set only on
        // success, so a failed ack is retried on the next tap.
        if (!correctionRsp.isIs_user_acked()) {
            // 点击播放等于已读
            addDisposable(NetworkApi.getInstance().userAck(
                    new UserAckReq(bean.getCorrection_id()))
                    .subscribe(response -> correctionRsp.setIs_user_acked(true),
                               throwable -> LogUtil.i(TAG, "userAck failed: " + throwable))
            );
        }
    }

    @Override
    public void onItemClick(int position, CorrectionRsp correctionRsp) {
        // 点击跳转到纠音详情
        CorrectionActivity.launch(this, correctionRsp);
    }

    public static void launch(Activity activity) {
        JsonUtils.startActivity(activity, CorrectionListActivity.class);
    }
}
