package com.fenratia.gkid.ui.callbacks;

import android.app.Activity;
import android.app.ProgressDialog;

import com.fenratia.gkid.utils.JsonUtils;
import com.fenratia.gkid.utils.LogUtil;

import io.reactivex.functions.Consumer;

/**
 * The reply upload failed after its retries: the progress dialog goes away and the error is shown.
 * Nothing is touched once the activity is finishing.
 */
public class UploadErrorConsumer implements Consumer<Throwable> {
    private static final String TAG = "UploadErrorConsumer";
    private final Activity activity;
    private final ProgressDialog progressDialog;

    public UploadErrorConsumer(Activity activity, ProgressDialog progressDialog) {
        this.activity = activity;
        this.progressDialog = progressDialog;
    }

    @Override
    public void accept(Throwable throwable) {
        LogUtil.e(TAG, "upload audio failed: " + throwable);
        if (activity.isFinishing()) {
            return;
        }
        progressDialog.dismiss();
        JsonUtils.showErrorToast(throwable, activity.getApplicationContext(), 0);
    }
}
