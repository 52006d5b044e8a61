package app.ui.screen.account.user.newest;

import android.text.TextUtils;

import com.fenratia.gkid.network.gkid.Namings;

import io.reactivex.functions.Predicate;

/**
 * Tests on the names FirstUserInfoActivity caches.
 */
public class NamingFunctions {

    /**
     * Keeps the entries that carry a name, the only ones the name field can show.
     */
    public static final Predicate<Namings> NAME_EXTRACTOR = namings -> namings != null && !TextUtils.isEmpty(namings.getName());

    private NamingFunctions() {
    }
}
