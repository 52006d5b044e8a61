package app.ui.screen.account.user.newest;

import com.fenratia.gkid.network.gkid.Namings;
import com.fenratia.gkid.ui.user.newest.FirstUserInfoActivity;

import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * A refresh tap on FirstUserInfoActivity: the list (fetched or cached) is handed to the activity's
 * cache, and one name of the sex now checked is drawn at random. With none of that sex the answer is
 * an empty Namings, which SexFilter drops.
 */
public class CacheNamingsMapper implements Function<List<Namings>, Namings> {

    private final FirstUserInfoActivity activity;
    private final Random random = new Random();

    public CacheNamingsMapper(FirstUserInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public Namings apply(List<Namings> namingsList) {
        List<Namings> candidates = new ArrayList<>();
        for (Object naming : activity.cacheNamingList(namingsList)) {
            if (activity.matchesSex((Namings) naming)) {
                candidates.add((Namings) naming);
            }
        }
        return candidates.isEmpty() ? new Namings() : candidates.get(random.nextInt(candidates.size()));
    }
}
