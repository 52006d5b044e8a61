/*
 * Dialog that can show a 24-hour countdown in a caller's TextView. startCountdown subscribes to a
 * one-second RxJava timer, turns each tick into seconds remaining, and writes them as HH:MM:SS on
 * the main thread. When the count reaches zero the subscriber calls dismiss, and the dismiss
 * override disposes the timer, so ticking stops whenever the dialog closes.
 */
package com.fenratia.gkid.widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import androidx.annotation.NonNull;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

public class GroupBuyShareDialog extends Dialog {
    public static final int ZERO = 0;
    private Disposable subscribe;

    public GroupBuyShareDialog(@NonNull Context context) {
        super(context);
    }

    public GroupBuyShareDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Pads to two digits: 5 becomes "05", while 12 stays "12".
     */
    private String getNumeric(long time) {
        return time >= 10 ? String.valueOf(time) : "0" + time;
    }

    @Override
    public void dismiss() {
        if (null != subscribe && !subscribe.isDisposed()) {
            subscribe.dispose();
        }
        super.dismiss();
    }

    public void startCountdown(TextView textView) {
        // startWith emits 1 at once, and each later tick (0, 1, 2...) plus 2 gives 2, 3, 4..., so
        // the elapsed value rises by one each second. The first value, 1, gives countdown 86399:
        // min 1439, hours 23, minutes 59, seconds 59, so "23:59:59" is shown. At 86400 the
        // countdown is 0 and the dialog dismisses.
        subscribe = Observable.interval(1, 1, TimeUnit.SECONDS)
                .map(aLong -> aLong + 2)
                .startWith(1L)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aLong -> {
                    long countdown = (60 * 60 * 24) - aLong;
                    if (countdown <= ZERO) {
                        dismiss();
                    } else {
                        long min = countdown / 60;
                        long ho = min / 60 % 60;
                        long mi = min % 60;
                        long se = countdown % 60;

                        String text = String.format("人满发货·人不满退款·%s:%s:%s后结束", getNumeric(ho), getNumeric(mi), getNumeric(se));
                        textView.setText(text);
                    }
                }, ErrorConsumer.INSTANCE);
    }
}
