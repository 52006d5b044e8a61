package app.ui.screen.account.user.newest;

import com.fenratia.gkid.ui.main.MainActivity;
import com.fenratia.gkid.ui.user.newest.FirstUserInfoActivity;

import io.reactivex.functions.Consumer;

import kotlin.Unit;

/**
 * "Skip" on FirstUserInfoActivity: the profile stays as it is and the main screen replaces the
 * sign-in pages, as LastUserInfoActivity's skip does.
 */
public class SkipClickConsumer implements Consumer<Unit> {

    private final FirstUserInfoActivity activity;

    public SkipClickConsumer(FirstUserInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void accept(Unit unit) {
        MainActivity.launchWhenLogin(activity);
    }
}
