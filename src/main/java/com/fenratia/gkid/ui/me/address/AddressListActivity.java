/*
 * Shows the child's saved addresses and, depending on mode, either lets the user manage them or
 * returns one chosen address to the caller. Mode comes from the launch intent or from saved state.
 * AddressListAdapter reports row taps back through ItemClickCallBack. In select mode a tap
 * finishes with the address as JSON under "jsonAddress" and RESULT_OK; otherwise taps and the edit
 * icon open AddAddressActivity. The list is fetched again in every onResume, so changes saved in
 * AddAddressActivity, which finishes on success, show up on return. Deletes go to the server first
 * and trim the local list only after success.
 */
package com.fenratia.gkid.ui.me.address;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.fenratia.gkid.App;
import com.fenratia.gkid.R;
import com.fenratia.gkid.network.NetworkApi;
import com.fenratia.gkid.network.user.Address;
import com.fenratia.gkid.ui.base.BaseActivity;
import com.fenratia.gkid.utils.NoDoubleClickListener;
import com.fenratia.gkid.widget.EmptyView;
import com.fenratia.gkid.widget.SlideRecyclerView;
import com.google.gson.Gson;

import io.reactivex.android.schedulers.AndroidSchedulers;

public class AddressListActivity extends BaseActivity implements AddressListAdapter.ItemClickCallBack {

    @SuppressWarnings("unused")
    private static final String TAG = "AddressListActivity";

    /**
     * Manage mode opens the editor on tap, while select mode hands the tapped address back; any
     * other value behaves like manage mode in onItemClick.
     */
    public static final int MODE_MANAGE_ADDRESS = 1;
    public static final int MODE_SELECT_ADDRESS = 2;

    @SuppressWarnings("WeakerAccess")
    private int mode = MODE_MANAGE_ADDRESS;

    private int tabIndex;

    private EmptyView ev_empty;
    private SlideRecyclerView recyclerView;
    private AddressListAdapter listAdapter;

    @SuppressWarnings("unused")
    private TextView tv_header;


    /**
     * Started for a result so the caller can read the picked address in select mode.
     */
    public static void launch(Activity activity, int requestCode, int mode) {
        Intent intent = new Intent(activity, AddressListActivity.class);
        intent.putExtra("mode", mode);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("mode", mode);

        super.onSaveInstanceState(outState);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_address_list;
    }

    @Override
    public final void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);

        if (savedInstanceState != null) {
            // Saved state takes priority; a missing key falls back to manage mode.
            mode = savedInstanceState.getInt("mode", MODE_MANAGE_ADDRESS);
        } else if (getIntent() != null) {
            mode = getIntent().getIntExtra("mode", MODE_MANAGE_ADDRESS);
        }
    }

    @Override
    public final void findViews() {
        super.findViews();

        ev_empty = findViewById(R.id.ev_empty);
        // The empty view is shown when the server returns no addresses.
        ev_empty.init(R.mipmap.img_noaddress, "无收货地址",
                "添加收货地址方便收取配套教学盒",
                null);

        recyclerView = findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        setCollapseToolbarBack(true);
        setToolbarTitle("我的地址");
    }

    @Override
    public final void setListeners() {
        super.setListeners();

        showMenuText("添加新地址", new NoDoubleClickListener() {
            @Override
            public void onSingleClick(View v) {
                AddAddressActivity.launch(AddressListActivity.this, null);
            }
        });

        // loadData writes into this adapter, so it has to be created before the first load, and
        // after findViews has set recyclerView.
        listAdapter = new AddressListAdapter();
        listAdapter.setClickCallBack(this);
        recyclerView.setAdapter(listAdapter);
    }

    private void loadData() {
        // Nothing is fetched when the App has no child set, and the list then keeps whatever it
        // showed before.
        if (App.getInstance().getChild() == null) return;

        addDisposable(NetworkApi.getInstance()
                .getAddress()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(addresses -> {
                            // A null or empty reply shows the empty view, but the list is still
                            // passed to the adapter, which counts null as zero rows.
                            if (addresses == null || addresses.isEmpty()) {
                                ev_empty.show();
                                recyclerView.setVisibility(View.GONE);
                            } else {
                                ev_empty.hide();
                                recyclerView.setVisibility(View.VISIBLE);
                            }
                            listAdapter.setAddresses(addresses);
                            listAdapter.notifyDataSetChanged();
                        },
                        throwable -> Toast.makeText(getApplicationContext(), throwable.getMessage(),
                                Toast.LENGTH_SHORT).show()));
    }


    @Override
    public void onItemClick(Address address) {
        // In select mode the screen closes with the chosen address as JSON, which the caller reads
        // from "jsonAddress".
        if (mode == MODE_SELECT_ADDRESS) {
            Intent intent = new Intent();
            intent.putExtra("jsonAddress", new Gson().toJson(address));
            setResult(RESULT_OK, intent);
            finish();
        } else {
            AddAddressActivity.launch(this, address);
        }
    }

    @Override
    public void onEditClick(Address address) {
        AddAddressActivity.launch(this, address);
    }

    @Override
    public void onDeleteClick(Address address) {
        addDisposable(NetworkApi.getInstance()
                .delAddress(address.getId())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(responseBody -> {
                    // Local removal happens only after the server confirms the delete.
                    listAdapter.removeAddress(address);
                    listAdapter.notifyDataSetChanged();
                    recyclerView.closeMenu();
                    // Deleting the default entry (order 0) triggers a full reload instead of
                    // relying on the trimmed local list.
                    if (address.getOrder() == 0) {
                        loadData();
                    }
                },
                        throwable -> Toast.makeText(getApplicationContext(),
                                throwable.getMessage(), Toast.LENGTH_SHORT).show()));
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloading here picks up additions and edits made in AddAddressActivity.
        loadData();
    }
}
