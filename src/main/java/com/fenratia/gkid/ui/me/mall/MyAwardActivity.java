/*
 * Lists the user's star-rain history as a header of star totals followed by one row per record.
 * findViews builds the list with pull-to-refresh off and starts loadData, which replaces the
 * adapter's data on each response. loadData runs again whenever a ShowerSharedEvent arrives, since
 * busRegister returns true. The adapter puts the header at position 0, shifts records by one and
 * picks the row layout from each record's shared flag. Unshared rows offer a share button that
 * opens a poster page, while shared rows only show the date and stars earned.
 */
package com.fenratia.gkid.ui.me.mall;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenratia.gkid.utils.JsonUtils;
import app.main.core.screens.profile.mall.ErrorConsumer;

import com.fenratia.gkid.R;
import com.fenratia.gkid.network.NetworkApi;
import com.fenratia.gkid.network.mall.StarRainHistoryRsp;
import com.fenratia.gkid.ui.base.BaseActivity;
import com.fenratia.gkid.ui.base.WebActivity;
import com.fenratia.gkid.utils.EventTrackHelper;
import com.fenratia.gkid.utils.GkidUtils;
import com.fenratia.gkid.utils.LogUtil;
import com.fenratia.gkid.utils.NoDoubleClickListener;
import com.google.gson.Gson;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyAwardActivity extends BaseActivity {

    public static void launch(Activity activity) {
        JsonUtils.launchActivity(activity, MyAwardActivity.class);
    }

    /**
     * Runs on the main thread for each ShowerSharedEvent and refetches the whole history,
     * rebuilding both rows and header totals.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(ShowerSharedEvent event){

        loadData();
    }


    private static String TAG = "MyAwardActivity";

    public static final int INITIAL_COUNT = 0;

    public XRecyclerView recyclerView;

    public MyAwardAdapter adapter;

    /**
     * loadData is started only after the adapter is set, because its response callback writes
     * straight into the adapter.
     */
    @Override
    public void findViews() {
        super.findViews();

        recyclerView = findViewById(R.id.rv_award);
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new MyAwardAdapter();
        recyclerView.setAdapter(adapter);
        LogUtil.d(TAG, "findview");
        loadData();

    }


    /**
     * Each response replaces the adapter's data instead of appending, so calling this again
     * refreshes rows rather than duplicating them. Errors are handed to the shared ErrorConsumer
     * instance.
     */
    public void loadData(){
        addDisposable(NetworkApi.getInstance().getStarRainHistory()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(rsp -> {
                    adapter.addData(rsp.getData());

                    LogUtil.d(TAG, JsonUtils.newStringBuilder("records: ").append(new Gson().toJson(rsp.getData())).toString());
                    LogUtil.d(TAG, JsonUtils.newStringBuilder("count: ").append(rsp.getData().getRecords().size()).toString());
                }, ErrorConsumer.INSTANCE));
    }

    @Override
    public boolean busRegister() {
        return true;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle("我的收获");
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_my_award;
    }

    public class MyAwardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Null until the first response, which makes getItemCount 0, so not even the header is
         * shown.
         */
        private StarRainHistoryRsp.DataBean data = null;
        /**
         * Stars from records shared today; recomputed in addData.
         */
        private int todayStarNum = 0;

        /**
         * Recounts today's stars. Only records with shared == 1 whose play_time equals today's
         * date from GkidUtils.formatDate count. For example, today's shared records of 3 and 5
         * stars plus an unshared one of 4 give todayStarNum 8.
         */
        public void addData(StarRainHistoryRsp.DataBean data) {
            this.data = data;

            todayStarNum = 0;
            String curDate = GkidUtils.formatDate(System.currentTimeMillis());
            for(StarRainHistoryRsp.DataBean.RecordsBean recordsBean : this.data.getRecords()) {
                // This is an exact string comparison, so play_time must use the same format as
                // GkidUtils.formatDate for a record to count.
                if(recordsBean.getShared() == 1 && curDate.equals(recordsBean.getPlay_time())) {
                    todayStarNum += recordsBean.getStar_num();
                }
            }

            notifyDataSetChanged();
        }

        // Position 0 is the header, records start at position 1.
        public StarRainHistoryRsp.DataBean.RecordsBean getItem(int index) {
            if(index == 0) {
                return null;
            }
            // Shifts the adapter position to a record index; for example, position 3 reads record
            // 2. Indexes past the list give null.
            index = index -1;

            if(data != null && data.getRecords() != null && data.getRecords().size() > index) {
                return data.getRecords().get(index);
            } else {
                return null;
            }
        }

        /**
         * One row per record plus the header, so an empty record list still shows the header
         * (count 1).
         */
        @Override
        public int getItemCount() {
            if(this.data == null) {
                return 0;
            } else {
                LogUtil.d(TAG, JsonUtils.newStringBuilder("count3: ")
                        .append(data.getRecords().size() + 1).toString());
                return data.getRecords().size() + 1;
            }
        }

        /**
         * Type 0 is the header. Record rows use shared + 1, so shared 0 gives type 1 (share
         * pending) and shared 1 gives type 2. onCreateViewHolder maps 0 and 1 to their own layouts
         * and every other type to the shared-entry layout.
         */
        @Override
        public int getItemViewType(int position) {
            if(position == 0) {
                return 0;
            } else {
                StarRainHistoryRsp.DataBean.RecordsBean entry = getItem(position);
                if(entry == null) {
                    return 0;
                } else {
                    return entry.getShared() + 1;
                }
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Branches on the same type as onCreateViewHolder, so each cast matches the holder
            // class created for that position.
            int type = getItemViewType(position);
            if(type == 0) {
                HeaderVH vh = (HeaderVH)holder;
                vh.awardGetView.setText(JsonUtils.newStringBuilder("").append(data.getShared_star_num()).toString());
                // Locale.CHINA fixes how %d is formatted regardless of the device locale.
                vh.todayAwardView.setText(String.format(Locale.CHINA, "今日获得 成长星+%d颗", todayStarNum));
                vh.pendingAwardView.setText(JsonUtils.newStringBuilder("").append(data.getNot_shared_star_num()).toString());

                vh.rulesIcon.setOnClickListener(new NoDoubleClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        WebActivity.launch(
                                MyAwardActivity.this,
                                NetworkApi.getInstance().getWebHost() + "/app/page/mall_meteor.html#/rule",
                                "流星雨活动规则"
                        );
                    }
                });
            }
            else if(type == 1) {
                // Pending row: the amount text acts as the share button. A poster type of 1 opens
                // the reward poster page and any other value opens the gift poster. The play ID
                // goes along to ShowerShareActivity, and the click is tracked after the launch.
                StarRainHistoryRsp.DataBean.RecordsBean record = getItem(position);
                if(record == null) {
                    return;
                }

                EntryVH vh = (EntryVH)holder;
                vh.titleView.setText("分享课程获取成长星");
                vh.dateView.setText(record.getPlay_time());
                vh.amountView.setText(String.format(Locale.CHINA, "%d颗·分享到账", record.getStar_num()));
                vh.amountView.setOnClickListener(new NoDoubleClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        String h5url_reward = NetworkApi.getInstance().getWebHost() + "/app/page/mall_meteor.html?open=app&type=reward#/poster";
                        String h5url_gift = NetworkApi.getInstance().getWebHost() + "/app/page/mall_meteor.html?open=app&type=gift#/poster";
                        String url = record.getShared_poster_type() == 1 ? h5url_reward : h5url_gift;
                        ShowerShareActivity.launch(MyAwardActivity.this, url, "分享海报领取成长星", record.getPlay_id());
                        addClick(EventTrackHelper.EventId.StarGameMyWaitGainStarShareButtonClick.name()
                                );
                    }
                });
            }
            else {
                // Shared row: only date and amount are set, so the title keeps whatever
                // item_my_award_entry lays out.
                StarRainHistoryRsp.DataBean.RecordsBean record = getItem(position);
                if(record == null) {
                    return;
                }

                EntryVH vh = (EntryVH)holder;
                vh.dateView.setText(record.getPlay_time());
                vh.amountView.setText(JsonUtils.newStringBuilder("+").append(record.getStar_num()).toString());
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder;

            if(viewType == 0) {
                View itemView = JsonUtils.inflateView(parent, R.layout.item_my_award_header, parent, false);
                holder = new HeaderVH(itemView);
            } else if(viewType == 1) {
                View itemView = JsonUtils.inflateView(parent, R.layout.item_to_award_entry, parent, false);
                holder = new EntryVH(itemView);
            } else {
                View itemView = JsonUtils.inflateView(parent, R.layout.item_my_award_entry, parent, false);
                holder = new EntryVH(itemView);
            }

            return holder;
        }
    }

    /**
     * Header holder for the shared-star total, today's total, the unshared total and the rules
     * icon.
     */
    public class HeaderVH extends RecyclerView.ViewHolder {
        public TextView awardGetView;
        public TextView todayAwardView;
        public TextView pendingAwardView;
        public ImageView rulesIcon;

        public HeaderVH(View itemView) {
            super(itemView);
            awardGetView = itemView.findViewById(R.id.tv_award_get);
            todayAwardView = itemView.findViewById(R.id.tv_award_get_today);
            pendingAwardView = itemView.findViewById(R.id.tv_award_to_get);
            rulesIcon = itemView.findViewById(R.id.iv_rules);
        }
    }

    /**
     * Holder for both entry layouts, so each of them needs tv_date and tv_amount; tv_title is
     * written only for pending rows.
     */
    public class EntryVH extends RecyclerView.ViewHolder {
        public TextView titleView;
        public TextView dateView;
        public TextView amountView;

        public EntryVH(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_title);
            dateView = itemView.findViewById(R.id.tv_date);
            amountView = itemView.findViewById(R.id.tv_amount);
        }
    }
}
