/*
 * Shows the star-rain play records that have not yet been shared, under a header row, in a list.
 * The history is fetched on startup and fetched again whenever a ShowerSharedEvent arrives. The
 * adapter drops every record already marked shared. Tapping a row's amount opens
 * ShowerShareActivity with a poster page chosen by the record's poster type, passing the record's
 * play id. Once that share is reported, the event reloads the list here, so the shared record
 * disappears.
 */
package com.fenratia.gkid.ui.me.mall;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenratia.gkid.utils.JsonUtils;

import com.fenratia.gkid.R;
import com.fenratia.gkid.network.NetworkApi;
import com.fenratia.gkid.network.mall.StarRainHistoryRsp;
import com.fenratia.gkid.ui.base.BaseActivity;
import com.fenratia.gkid.utils.EventTrackHelper;
import com.fenratia.gkid.utils.LogUtil;
import com.fenratia.gkid.utils.NoDoubleClickListener;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ToAwardActivity extends BaseActivity {
    private static String TAG = "ToAwardActivity";
    public static String getTag() {
        return TAG;
    }
    public ToAwardAdapter adapter;
    public XRecyclerView recyclerView;
    public static void launch(Activity activity) {
        JsonUtils.startActivity(activity, ToAwardActivity.class);
    }

    /**
     * ShowerShareActivity posts this event after a share is reported. Delivery depends on
     * busRegister returning true.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(ShowerSharedEvent event) {
        loadData();
    }

    @Override
    public void findViews() {
        super.findViews();
        recyclerView = findViewById(R.id.rv_award);
        // Pull-to-refresh is off, so the list reloads only here and on ShowerSharedEvent.
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ToAwardAdapter();
        recyclerView.setAdapter(adapter);
        LogUtil.d(TAG, "findview");
        loadData();
    }

    /**
     * Each response replaces the whole adapter content; a failure is only logged and the old rows
     * stay.
     */
    public void loadData() {
        addDisposable(NetworkApi.getInstance()
                .getStarRainHistory()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(rsp -> adapter.addData(rsp.getData()),
                        throwable -> LogUtil.e(TAG, "loadData: " + throwable)));
    }

    /**
     * View type of row 0; every other row uses type 1.
     */
    public static final int TYPE_HEADER = 0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle("待收获");
    }


    @Override
    public boolean busRegister() {
        return true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_to_award;
    }

    public class ToAwardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Stays null until the first response arrives, and while it is null the list has no rows,
         * not even the header.
         */
        private StarRainHistoryRsp.DataBean data = null;

        /**
         * Keeps records whose shared flag is 0 and writes the filtered list back into the response
         * object. For example, flags [0, 1, 0] leave 2 records, which with the header gives 3
         * rows.
         */
        public void addData(StarRainHistoryRsp.DataBean data) {
            this.data = data;
            ArrayList<StarRainHistoryRsp.DataBean.RecordsBean> copy = new ArrayList<>();
            for (StarRainHistoryRsp.DataBean.RecordsBean record : this.data.getRecords()) {
                if(record.getShared() == 0)
                copy.add(record);
            }
            this.data.setRecords(copy);
            this.notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            if(data == null) {
                return 0;
            } else {
                LogUtil.d(getTag(), JsonUtils.builderOf("count3: ").append(data.getRecords().size() + 1).toString());
                return data.getRecords().size() + 1;
            }

        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            int type = getItemViewType(position);
            if(type == TYPE_HEADER) {
                return;
            }
            // Row positions are offset by the header, so position 1 shows record 0.
            StarRainHistoryRsp.DataBean.RecordsBean record = (StarRainHistoryRsp.DataBean.RecordsBean)this.data.getRecords().get(position - 1);
            EntryVH vh = (EntryVH)holder;
            vh.titleView.setText("分享课程获取成长星");
            vh.dateView.setText(record.getPlay_time());
            vh.amountView.setText(JsonUtils.builderOf("分享获得").append(record.getStar_num()).append("颗").toString());
            // The listener is replaced on every bind and captures the record bound at that moment,
            // so recycled rows open the right record.
            vh.amountView.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    String url;
                    String host = NetworkApi.getInstance().getWebHost();
                    // Poster type 1 opens the "reward" poster page; any other value opens "gift".
                    if(record.getShared_poster_type() == 1) {
                        url = host + "/app/page/mall_meteor.html?open=app" + "&type=reward" + "#/poster";
                    } else {
                        url = host + "/app/page/mall_meteor.html?open=app" + "&type=gift" + "#/poster";
                    }
                    // The record's play id becomes the uuid that ShowerShareActivity reports as
                    // shared.
                    ShowerShareActivity.launch(ToAwardActivity.this, url, "分享海报领取成长星", record.getPlay_id());
                    ToAwardActivity.this.addClick(EventTrackHelper.EventId.StarGameMyWaitGainStarShareButtonClick.name());
                }
            });
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder vh = null;
            View v = null;
            if(viewType == TYPE_HEADER) {
                v = JsonUtils.inflate(parent, R.layout.item_to_award_header, parent, false);
                vh = new HeaderVH(v);
            } else {
                v = JsonUtils.inflate(parent, R.layout.item_to_award_entry, parent, false);
                vh = new EntryVH(v);
            }
            return vh;
        }

        @Override
        public int getItemViewType(int position) {
            if(position == 0) {
                return TYPE_HEADER;
            }
            return 1;
        }
    }

    /**
     * Row holder for one unshared record: title, play time and star amount.
     */
    public class EntryVH extends RecyclerView.ViewHolder {
        public TextView titleView;
        public TextView dateView;
        public TextView amountView;
        public EntryVH(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_title);
            dateView = itemView.findViewById(R.id.tv_date);
            amountView = itemView.findViewById(R.id.tv_amount);
        }
    }
    /**
     * Header row; nothing is bound to it.
     */
    public class HeaderVH extends RecyclerView.ViewHolder {
        public HeaderVH(@NonNull View itemView) {
            super(itemView);
        }
    }
}
