package com.fenratia.gkid.ui.callbacks;

import com.fenratia.gkid.network.gkid.CorrectionRsp;
import com.fenratia.gkid.ui.correction.CorrectionActivity;
import com.fenratia.gkid.ui.correction.ThumbEvent;

import io.reactivex.functions.Consumer;

import okhttp3.ResponseBody;
import org.greenrobot.eventbus.EventBus;

/**
 * The server took the like/unlike: the local thumb flag takes the sent value only now, the like button is
 * redrawn, and ThumbEvent tells the correction list about the new state.
 */
public class ThumbSuccessConsumer implements Consumer<ResponseBody> {
    private final CorrectionActivity activity;
    private final boolean thumb;

    public ThumbSuccessConsumer(CorrectionActivity activity, boolean thumb) {
        this.activity = activity;
        this.thumb = thumb;
    }

    @Override
    public void accept(ResponseBody responseBody) {
        CorrectionRsp correctionRsp = activity.getCorrectionRsp();
        correctionRsp.setThumb(thumb);
        activity.refreshLike(correctionRsp);
        EventBus.getDefault().post(new ThumbEvent(correctionRsp.getId(), correctionRsp.isThumb()));
    }
}
