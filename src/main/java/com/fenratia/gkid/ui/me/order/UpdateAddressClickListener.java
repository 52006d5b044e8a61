package com.fenratia.gkid.ui.me.order;

import android.app.Dialog;
import android.view.View;

import com.fenratia.gkid.ui.me.address.AddressListActivity;

/**
 * "Change" in the change-address dialog: closes it and opens the address list to pick one. The
 * list is started from the activity, whose onActivityResult takes request code 1 and hands the
 * picked address to the delivery tab.
 */
public class UpdateAddressClickListener implements View.OnClickListener {

    private static final int REQ_CODE_SELECT_ADDRESS = 1;

    private final SystemCourseExpressFragment fragment;
    private final Dialog dialog;

    public UpdateAddressClickListener(SystemCourseExpressFragment fragment, Dialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        if (fragment.getActivity() == null) {
            return;
        }
        AddressListActivity.launch(fragment.getActivity(), REQ_CODE_SELECT_ADDRESS, AddressListActivity.MODE_SELECT_ADDRESS);
    }
}
