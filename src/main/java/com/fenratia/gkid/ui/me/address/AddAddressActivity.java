/*
 * Lets the user enter a new delivery address or edit an existing one, then sends it to the server
 * through NetworkApi. An existing address arrives as Gson JSON under the "jsonAddress" key, from
 * launch's intent extra or from saved state, and initData turns it back into the address field. A
 * null address means a new one is being created. findViews fills the form from that address, and
 * setListeners wires the toolbar save action to checkInputOk and then submitAddress. The area text
 * comes from an AreaPickerView built on the first tap. A successful request finishes the activity,
 * and a failed one shows the error message as a toast.
 */
package com.fenratia.gkid.ui.me.address;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.fenratia.gkid.R;
import com.fenratia.gkid.network.NetworkApi;
import com.fenratia.gkid.network.user.AddAddress;
import com.fenratia.gkid.network.user.Address;
import com.fenratia.gkid.network.user.UpdateAddress;
import com.fenratia.gkid.ui.base.BaseActivity;
import com.fenratia.gkid.utils.NoDoubleClickListener;
import com.fenratia.gkid.utils.PhoneNoInputFilter;
import com.google.gson.Gson;
import com.talrelin.areapickview.AddressBean;
import com.talrelin.areapickview.AreaPickerView;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AddAddressActivity extends BaseActivity {

    private EditText et_name;
    private EditText et_phone_no;
    private TextView tv_area;
    private EditText et_address;
    private Switch switch_default;

    // 地区选择器
    private AreaPickerView areaPickerView;
    /**
     * Indexes last reported by the picker callback, passed back to setSelect so the picker reopens
     * on the previous choice; null until the first pick.
     */
    private int[] areaIndexes;

    /**
     * Address being edited, restored in initData; when null the screen creates a new address, and
     * submitAddress picks its request by this test.
     */
    private Address address;

    /**
     * Passing null leaves out the extra, so the screen opens empty for a new address; otherwise
     * the address travels as JSON.
     */
    public static void launch(Activity activity, Address address) {
        Intent intent = new Intent(activity, AddAddressActivity.class);
        if (address != null) {
            intent.putExtra("jsonAddress", new Gson().toJson(address));
        }
        activity.startActivity(intent);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only the loaded address is saved, not the field contents; initData reads this key before
        // the intent, so a recreated screen stays in edit mode.
        if (address != null) {
            outState.putString("jsonAddress", new Gson().toJson(address));
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_add_address;
    }

    @Override
    public final void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);

        String jsonData = null;
        // Saved state wins over the intent; an empty or missing string leaves address null, which
        // means add mode.
        if (savedInstanceState != null) {
            jsonData = savedInstanceState.getString("jsonAddress");
        } else if (getIntent() != null) {
            jsonData = getIntent().getStringExtra("jsonAddress");
        }

        if (!TextUtils.isEmpty(jsonData)) {
            address = new Gson().fromJson(jsonData, Address.class);
        }
    }

    @Override
    public final void findViews() {
        super.findViews();

        et_name = findViewById(R.id.et_name);
        et_phone_no = findViewById(R.id.et_phone_no);
        et_address = findViewById(R.id.et_address);
        tv_area = findViewById(R.id.tv_area);
        switch_default = findViewById(R.id.switch_default);

        et_phone_no.setFilters(new InputFilter[] { new PhoneNoInputFilter() });

        setCollapseToolbarBack(true);
        setToolbarTitle("填写地址");

        // Depends on initData having run first, since that is where address is set.
        if (address != null) {
            showAddress();
        }
    }


    @Override
    public final void setListeners() {
        super.setListeners();

        showMenuText("保存", new NoDoubleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Nothing is sent unless every required field passes; checkInputOk marks the first
                // empty one.
                if (checkInputOk()) {
                    submitAddress();
                }
            }
        });

        // 区域选择器窗口
        tv_area.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // The picker is created lazily on the first tap and reused afterwards, so its
                // callback is registered only once.
                if (areaPickerView == null) {
                    initAreaPickerView();
                }
                areaPickerView.setSelect(areaIndexes);
                areaPickerView.show();
            }
        });
    }

    private void initAreaPickerView() {

        areaPickerView = new AreaPickerView(this);
        areaPickerView.setAreaPickerViewCallback(new AreaPickerView.AreaPickerViewCallback() {
            @Override
            public void callback(int... content) {
                // Stored so the next open of the picker starts from this selection.
                areaIndexes = content;
                String areaString = null;
                // Labels of the selected levels are joined with single spaces: labels "A", "B" and
                // "C" give "A B C". This text is later sent as the district.
                for (AddressBean bean : areaPickerView.getSelect(content)) {
                    if (areaString == null) {
                        areaString = bean.getLabel();
                    } else {
                        areaString += " " + bean.getLabel();
                    }
                }
                tv_area.setText(areaString);
            }
        });
    }

    /**
     * Runs before each validation so errors from an earlier save attempt don't linger on fields
     * that are now filled.
     */
    private void clearErrors() {
        et_name.setError(null);
        et_phone_no.setError(null);
        tv_area.setError(null);
        et_address.setError(null);
    }

    private void showAddress() {
        if (address == null) return;

        et_name.setText(address.getName());
        et_name.requestFocus();
        et_name.setSelection(address.getName().length());
        et_phone_no.setText(address.getPhone());
        tv_area.setText(address.getDistrict());
        et_address.setText(address.getAddress());
        // Order 0 is shown as the default address; submitAddress writes 0 for a checked switch and
        // 1 otherwise, so the two stay consistent.
        switch_default.setChecked(address.getOrder() == 0);
    }

    private boolean checkInputOk() {
        // Fields are checked top to bottom, and the first empty one gets focus and an error, so
        // only one error shows at a time. Only emptiness is tested, so text made only of spaces
        // passes.
        clearErrors();

        if (TextUtils.isEmpty(et_name.getText().toString())) {
            et_name.requestFocus();
            et_name.setError("请填写收货人");
            return false;
        }

        if (TextUtils.isEmpty(et_phone_no.getText().toString())) {
            et_phone_no.requestFocus();
            et_phone_no.setError("请填写手机号码");
            return false;
        }

        String area = tv_area.getText().toString();
        if (TextUtils.isEmpty(area)) {
            tv_area.requestFocus();
            tv_area.setError("请选择所在地区");
            return false;
        }

        area = et_address.getText().toString();
        if (TextUtils.isEmpty(area)) {
            et_address.requestFocus();
            et_address.setError("请填写详细地址");
            return false;
        }

        return true;
    }

    private void submitAddress() {
        // With no loaded address the form creates a new record; otherwise it updates the loaded
        // one by its id.
        if (address == null) {
            AddAddress addAddress = new AddAddress();
            addAddress.setName(et_name.getText().toString());
            addAddress.setPhone(et_phone_no.getText().toString());
            addAddress.setDistrict(tv_area.getText().toString());
            addAddress.setAddress(et_address.getText().toString());
            addAddress.setOrder(switch_default.isChecked()? 0 : 1);

            // Results are observed on the main thread so finish and the toast run on the UI
            // thread. On failure the screen stays open with the input kept, so the user can save
            // again.
            addDisposable(NetworkApi.getInstance()
                    .addAddress(addAddress)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(responseBody -> AddAddressActivity.this.finish(),
                            throwable -> Toast.makeText(getApplicationContext(),
                                    throwable.getMessage(),
                                    Toast.LENGTH_SHORT).show()));
        } else {
            UpdateAddress updateAddress = new UpdateAddress();
            updateAddress.setName(et_name.getText().toString());
            updateAddress.setPhone(et_phone_no.getText().toString());
            updateAddress.setDistrict(tv_area.getText().toString());
            updateAddress.setAddress(et_address.getText().toString());
            updateAddress.setOrder(switch_default.isChecked() ? 0 : 1);
            updateAddress.setId(address.getId());
            // The update time is the device's current local time in the pattern year-month-day
            // hour:minute:second.
            updateAddress.setUpdated_time(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));

            // The id goes both in the call's first argument and in the body.
            addDisposable(NetworkApi.getInstance()
                    .updateAddress(updateAddress.getId(), updateAddress)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(responseBody -> AddAddressActivity.this.finish(),
                            throwable -> Toast.makeText(getApplicationContext(),
                                    throwable.getMessage(),
                                    Toast.LENGTH_SHORT).show()));
        }
    }

}
