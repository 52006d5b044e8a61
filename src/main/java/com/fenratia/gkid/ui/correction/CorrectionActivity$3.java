/*
 * Toggles the like ("thumb") flag of the shown correction on clicks that NoDoubleClickListener
 * passes through. It sends the opposite of the current flag to the server and plays the like
 * animation only when going from not-liked to liked. On success it updates the local response,
 * refreshes the like view and posts a ThumbEvent on the default EventBus. The subscription is
 * handed to the activity through addDisposable.
 */
package com.fenratia.gkid.ui.correction;

import android.view.View;
import android.widget.Toast;

import com.fenratia.gkid.network.NetworkApi;
import com.fenratia.gkid.network.gkid.ThumbReq;
import com.fenratia.gkid.utils.NoDoubleClickListener;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import org.greenrobot.eventbus.EventBus;

class CorrectionActivity$3 extends NoDoubleClickListener {

    final CorrectionActivity correctionActivity;


    CorrectionActivity$3(CorrectionActivity correctionActivity) {
        this.correctionActivity = correctionActivity;
    }


    @Override
    public final void onNoDoubleClick(View v) {
        // With no correction loaded there is nothing to toggle.
        if (correctionActivity.correctionRsp == null) {
            return;
        }
        if (!correctionActivity.correctionRsp.isThumb()) {
            correctionActivity.showLikeAnim();
        }
        // Example: isThumb false gives sentThumb true and a request value of 1; isThumb true gives
        // false and 0.
        final boolean sentThumb = !correctionActivity.correctionRsp.isThumb();
        Disposable sub = NetworkApi.getInstance().thumb(new ThumbReq(correctionActivity.correctionRsp.getId(), sentThumb ? 1 : 0))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        thumbRsp -> {
                            // The local flag takes the sent value only after the server answers. On error only a
                            // toast is shown and the flag stays as it was.
                            correctionActivity.correctionRsp.setThumb(sentThumb);
                            correctionActivity.refreshLike(correctionActivity.correctionRsp);
                            EventBus.getDefault().post(new ThumbEvent(correctionActivity.correctionRsp.getId(), correctionActivity.correctionRsp.isThumb()));
                        },
                        throwable -> Toast.makeText(correctionActivity.getApplicationContext(), throwable.getMessage(), Toast.LENGTH_SHORT).show()
                );
        // Registering the subscription with the activity ties it to whatever that activity does
        // with its disposables.
        correctionActivity.addDisposable(sub);
    }
}
