/*
 * Error end of the Unity screen's config stream: the throwable is written to the log under the
 * screen's tag, and nothing else happens.
 */
package app.unity.callbacks;

import com.fenratia.gkid.utils.LogUtil;

import io.reactivex.functions.Consumer;

/**
 * A failed config signal is only logged.
 */
public class ConfigSignalErrorConsumer implements Consumer<Throwable> {
    public static final ConfigSignalErrorConsumer INSTANCE = new ConfigSignalErrorConsumer();

    @Override
    public void accept(Throwable throwable) {
        LogUtil.e("UnityPlayerActivity", throwable);
    }
}
