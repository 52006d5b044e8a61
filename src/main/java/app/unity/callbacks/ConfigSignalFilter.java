package app.unity.callbacks;

import com.fenratia.gkid.network.user.Config;

import io.reactivex.functions.Predicate;

/**
 * Lets every config change through to the Unity screen.
 */
public class ConfigSignalFilter implements Predicate<Config> {
    public static final ConfigSignalFilter INSTANCE = new ConfigSignalFilter();

    @Override
    public boolean test(Config config) {
        return true;
    }
}
