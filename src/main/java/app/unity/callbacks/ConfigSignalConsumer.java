package app.unity.callbacks;

import com.fenratia.gkid.network.user.Config;
import com.fenratia.gkid.utils.LogUtil;

import io.reactivex.functions.Consumer;

/**
 * The Unity screen only notes a new config; the engine reads what it needs itself.
 */
public class ConfigSignalConsumer implements Consumer<Config> {
    public static final ConfigSignalConsumer INSTANCE = new ConfigSignalConsumer();

    @Override
    public void accept(Config config) {
        LogUtil.i("UnityPlayerActivity", "config changed");
    }
}
