/*
 * Lists the current child's picture-book reading history in pages of 10, with pull-to-refresh and
 * load-more, and opens a book's load screen on tap. loadData asks for one page by offset, clears
 * the adapter's list only for page 0, appends the rows, and stores in pageIndex the last page that
 * returned data. Each row shows stars for books with status 2 and a bar for any other status.
 */
package com.fenratia.gkid.ui.picture;

import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.fenratia.gkid.App;
import com.fenratia.gkid.R;
import com.fenratia.gkid.network.NetworkApi;
import com.fenratia.gkid.network.clazz.PictureBooks;
import com.fenratia.gkid.network.user.LoginRsp;
import com.fenratia.gkid.ui.base.BaseActivity;
import com.fenratia.gkid.ui.picture.load.PictureLoadActivity;
import com.fenratia.gkid.utils.GlideUtils;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;

public class PictureHistoryActivity extends BaseActivity {

    /**
     * Rows per request; the offset sent is pageSize times the page index.
     */
    private static int pageSize = 10;
    private static final String TAG = "PictureHistoryActivity";
    private PictureHistoryAdapter adapter;
    private XRecyclerView mRecyclerView;
    /**
     * Last page that returned rows; load-more asks for the page after it.
     */
    private int pageIndex = 0;

    @Override
    public int getLayoutId() {
        return R.layout.activity_picture_history;
    }

    @Override
    public final void findViews() {
        super.findViews();

        mRecyclerView = findViewById(R.id.rv_history);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.getDefaultRefreshHeaderView().setRefreshTimeVisible(true);
        mRecyclerView.setRefreshProgressStyle(22);
        mRecyclerView.setLoadingMoreProgressStyle(22);
        mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                loadData(0);
            }

            @Override
            public void onLoadMore() {
                // Example: after pages 0 and 1 have loaded, pageIndex is 1, so this requests
                // offset 20 with limit 10.
                loadData(pageIndex + 1);
            }
        });

        adapter = new PictureHistoryAdapter();
        mRecyclerView.setAdapter(adapter);

        setCollapseToolbarBack(true);
        setToolbarTitle("足迹");
    }

    private void loadData(int pi) {
        Log.d(TAG, "loadData() called with: pageIndex = [" + pi + "]");
        LoginRsp.ChildBean child = App.getInstance().getChild();
        // With no child no request is sent, and the indicators are stopped.
        if (child == null) {
            mRecyclerView.refreshComplete();
            mRecyclerView.loadMoreComplete();
            return;
        }
        addDisposable(NetworkApi.getInstance()
                .getPictureHistory(child.getId(), pageSize * pi, pageSize)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> {
                    Log.d(TAG, "history count: " + o.size() + ", o: " + o);
                    // An empty page changes neither pageIndex nor the list, so the next load-more
                    // asks for the same page again, and a refresh that returns nothing keeps the
                    // old rows.
                    if (o.size() > 0) {
                        pageIndex = pi;
                        boolean refresh = pi == 0;
                        if (refresh) {
                            // Only page 0 replaces the list; later pages are appended.
                            adapter.books.clear();
                        }
                        adapter.books.addAll(o);
                        adapter.notifyDataSetChanged();
                    }
                    // The indicators are stopped on both success and error so they do not keep
                    // spinning, and so that the next load-more can start.
                    mRecyclerView.refreshComplete();
                    mRecyclerView.loadMoreComplete();
                }, throwable -> {
                    Log.d(TAG, "throw: " + throwable);
                    throwable.printStackTrace();
                    mRecyclerView.refreshComplete();
                    mRecyclerView.loadMoreComplete();
                }));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // First page load; later loads come from the refresh and load-more callbacks.
        loadData(0);
    }

    /**
     * Holds the views of one history row.
     */
    class PictureHistoryVH extends RecyclerView.ViewHolder {
        public TextView title;
        public TextView time;
        public RatingBar stars;
        public ImageView thumbnail;
        public View bar;

        public PictureHistoryVH(View itemView) {
            super(itemView);

            title = itemView.findViewById(R.id.title);
            time = itemView.findViewById(R.id.time);
            stars = itemView.findViewById(R.id.rb_stars);
            thumbnail = itemView.findViewById(R.id.thumbnail);
            bar = itemView.findViewById(R.id.bar);
        }
    }

    public class PictureHistoryAdapter extends RecyclerView.Adapter<PictureHistoryVH> {
        /**
         * Shared with loadData, which fills it and then calls notifyDataSetChanged.
         */
        List<PictureBooks.PictureBooksBean> books = new ArrayList<>();

        @Override
        public PictureHistoryVH onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_history_entry, parent, false);
            return new PictureHistoryVH(v);
        }

        @Override
        public void onBindViewHolder(final PictureHistoryVH holder, int position) {
            PictureBooks.PictureBooksBean book = books.get(position);
            holder.title.setText(book.getTitle());
            holder.time.setText(book.getRead_time());
            // Status 2 shows the rating and any other status shows the bar; INVISIBLE keeps the
            // hidden view's space, so every row keeps the same layout.
            if (book.getStatus() == 2) {
                holder.bar.setVisibility(View.INVISIBLE);
                holder.stars.setVisibility(View.VISIBLE);
                // The 0-1 rate in the shelf's stars (GkidUtils.showStars): 0.5 is 2 of the 3.
                double rate = book.getRate();
                // Further cases: 0.7 gives 3 stars, 0.2 gives 1, and anything below 0.001 gives 0.
                holder.stars.setRating(rate >= 0.67 ? 3 : rate >= 0.34 ? 2 : rate >= 0.001 ? 1 : 0);
            } else {
                holder.bar.setVisibility(View.VISIBLE);
                holder.stars.setVisibility(View.INVISIBLE);
            }
            // The listener captures this row's book, so a rebound holder gets a new listener for
            // its new book.
            holder.itemView.setOnClickListener(v -> {
                PictureLoadActivity.launch(PictureHistoryActivity.this, book);
            });
            GlideUtils.showRoundImage(holder.thumbnail, book.getCover_url());
        }

        @Override
        public int getItemViewType(int position) {
            // Every row uses the same single view type.
            return 0;
        }

        @Override
        public int getItemCount() {
            return books.size();
        }
    }
}
