package app.ui.screen.account.user.newest;

import com.fenratia.gkid.network.gkid.Namings;
import com.fenratia.gkid.ui.user.newest.FirstUserInfoActivity;

import io.reactivex.functions.Predicate;

/**
 * Lets through only a name of the sex checked on FirstUserInfoActivity.
 */
public class SexFilter implements Predicate<Namings> {

    private final FirstUserInfoActivity activity;

    public SexFilter(FirstUserInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean test(Namings namings) {
        return activity.matchesSex(namings);
    }
}
