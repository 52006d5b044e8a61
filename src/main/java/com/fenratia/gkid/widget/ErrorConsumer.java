/*
 * One shared instance, reachable only through INSTANCE since the constructor is private, logs each
 * error under the "ErrorConsumer" tag without rethrowing it.
 */
package com.fenratia.gkid.widget;

import com.fenratia.gkid.utils.LogUtil;

import io.reactivex.functions.Consumer;

/**
 * 倒计时等订阅的错误只记日志。
 */
public class ErrorConsumer implements Consumer<Throwable> {

    private static final String TAG = "ErrorConsumer";

    public static final ErrorConsumer INSTANCE = new ErrorConsumer();

    private ErrorConsumer() {
    }

    @Override
    public void accept(Throwable throwable) {
        LogUtil.e(TAG, throwable);
    }
}
