/*
 * Shows one tab's list of picture books, loaded in pages from the network into a two-column grid.
 * initData reads the tab index from the arguments, findViews sets up the grid using it, and
 * setListeners attaches the adapter and loads the first page. Pull-to-refresh reloads from offset
 * zero, and scrolling to the end loads from the current item count. Login, download and reading
 * events from the event bus reload or redraw the list, and tapping a book opens
 * PictureLoadActivity for it.
 */
package com.fenratia.gkid.ui.picture.list;

import android.os.Bundle;
import androidx.recyclerview.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.fenratia.gkid.App;
import com.fenratia.gkid.R;
import com.fenratia.gkid.network.NetworkApi;
import com.fenratia.gkid.network.clazz.PictureBooks;
import com.fenratia.gkid.network.user.LoginRsp;
import com.fenratia.gkid.ui.base.BaseFragment;
import com.fenratia.gkid.ui.login.LoginEvent;
import com.fenratia.gkid.ui.picture.load.PictureLoadActivity;
import com.fenratia.gkid.ui.picture.load.PictureLoadEvent;
import com.fenratia.gkid.ui.picture.load.PictureLoadManager;
import com.fenratia.gkid.ui.picture.read.PictureReadEvent;
import com.fenratia.gkid.utils.DisplayUtil;
import com.fenratia.gkid.utils.EventTrackHelper;
import com.fenratia.gkid.widget.SpacesItemDecoration;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import io.reactivex.android.schedulers.AndroidSchedulers;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PictureListFragment extends BaseFragment implements PictureListAdapter.ItemClickCallBack {
    public final static String TAG = "PictureListFragment";

    int tabIndex;

    XRecyclerView recyclerView;
    PictureListAdapter pictureAdapter;
    TextView headerView;

    public void setArguments(int tabIndex) {
        // Storing the index in the arguments bundle rather than only in a field keeps it when the
        // framework recreates the fragment.
        Bundle args = new Bundle();
        args.putInt("tabIndex", tabIndex);
        setArguments(args);
    }

    @Override
    public final void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            // Without arguments, tabIndex stays at its default of 0.
            tabIndex = args.getInt("tabIndex");
        }
    }

    @Override
    public final void findViews(View rootView) {
        super.findViews(rootView);

        recyclerView = rootView.findViewById(R.id.xRecyclerView);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 2);
        recyclerView.setLayoutManager(gridLayoutManager);
        int spacing = DisplayUtil.getWidthByScreen(getContext(), 0.04f);
        recyclerView.addItemDecoration(new SpacesItemDecoration(spacing, tabIndex == 0 ? 1 : 2, 2));

        recyclerView.getDefaultRefreshHeaderView().setRefreshTimeVisible(true);
        recyclerView.setRefreshProgressStyle(22);
        recyclerView.setLoadingMoreProgressStyle(22);
    }

    @Override
    public final void setListeners() {
        super.setListeners();

        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                loadData(0);
            }

            @Override
            public void onLoadMore() {
                // The offset is the number of books already shown: with ten loaded, the next
                // request starts at ten.
                loadData(pictureAdapter.getItemCount());
            }
        });

        // Must exist before any load, since loadData and the refresh callbacks use it.
        pictureAdapter = new PictureListAdapter();
        pictureAdapter.setClickCallBack(this);
        recyclerView.setAdapter(pictureAdapter);

        // The downloaded marks read the stored set of downloaded books.
        PictureLoadManager.getInstance().load(getContext());

        loadData(0);
    }

    private void loadData(int offset) {
        LoginRsp.ChildBean child = App.getInstance().getChild();
        // A missing child sends a null id. After the offset, the request passes 10 for tab 0 and
        // 500 for other tabs.
        addDisposable(NetworkApi.getInstance().getPictureBooks(child == null ? null : child.getId(),
                tabIndex, offset, tabIndex == 0 ? 10 : 500)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((books) -> {
                    // Offset zero means a refresh, so the page replaces the list; any other offset
                    // appends. Each branch ends the matching loading state of the recycler view.
                    if (offset == 0) {
                        pictureAdapter.setPictureBooks(books);
                        recyclerView.refreshComplete();
                    } else {
                        pictureAdapter.addPictureBooks(books);
                        recyclerView.loadMoreComplete();
                    }
                    if (tabIndex > 0) {
                        // The header is inflated and added once per fragment; after that only its
                        // text is updated with the total and read counts.
                        if (headerView == null) {
                            View v = LayoutInflater.from(getActivity()).inflate(R.layout.item_picture_header, (ViewGroup) getActivity().findViewById(android.R.id.content), false);
                            recyclerView.addHeaderView(v);
                            headerView = v.findViewById(R.id.tv_header);
                        }
                        headerView.setText(String.format(getResources().getString(R.string.picture_list_header), books.getTotal(), books.getRead_count()));
                    }
                    // Needed because the adapter's setters do not notify the view themselves.
                    pictureAdapter.notifyDataSetChanged();
                }, (throwable -> {
                    // The code does not track whether refresh or load-more was running, so both
                    // are ended to stop either spinner.
                    Toast.makeText(getActivity(), throwable.getMessage(), Toast.LENGTH_SHORT).show();
                    recyclerView.refreshComplete();
                    recyclerView.loadMoreComplete();
                })));
    }

    @Override
    public void onItemClick(PictureBooks.PictureBooksBean book) {
        EventTrackHelper.getInstance().addClick(EventTrackHelper.EventId.DailyStoreBook.name());
        PictureLoadActivity.launch(getActivity(), book);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(LoginEvent event) {
        if (event.isLogin) {
            // A login can change the child id, so the list is fetched again from the start.
            loadData(0);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(PictureLoadEvent event) {
        // Rebinding re-reads each book's downloaded state for the mark.
        pictureAdapter.notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(PictureReadEvent event) {
        // Copies the event's rate onto the matching book before redrawing, so its stars update.
        pictureAdapter.updateStatus(event);
        pictureAdapter.notifyDataSetChanged();
    }

    @Override
    public final boolean busRegister() {
        return true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_picture_list;
    }
}
