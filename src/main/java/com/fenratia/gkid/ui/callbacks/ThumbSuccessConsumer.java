package com.fenratia.gkid.ui.callbacks;

import com.fenratia.gkid.network.gkid.CorrectionRsp;
import com.fenratia.gkid.ui.correction.CorrectionActivity;
import com.fenratia.gkid.ui.correction.ThumbEvent;

import io.reactivex.functions.Consumer;

import okhttp3.ResponseBody;
import org.greenrobot.eventbus.EventBus;

/**
 * The server took the like/unlike: the local thumb flag flips only now, the like button is
 * redrawn, and ThumbEvent tells the correction list about the new state.
 */
public class ThumbSuccessConsumer implements Consumer<ResponseBody> {
    private final CorrectionActivity activity;

    public ThumbSuccessConsumer(CorrectionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void accept(ResponseBody responseBody) {
        CorrectionRsp correctionRsp = activity.getCorrectionRsp();
        correctionRsp.setThumb(!correctionRsp.isThumb());
        activity.refreshLike(correctionRsp);
        EventBus.getDefault().post(new ThumbEvent(correctionRsp.getId(), correctionRsp.isThumb()));
    }
}
