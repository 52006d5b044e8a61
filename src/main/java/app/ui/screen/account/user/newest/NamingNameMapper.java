package app.ui.screen.account.user.newest;

import com.fenratia.gkid.network.gkid.Namings;

import io.reactivex.functions.Function;

/**
 * The English name of a Namings, as FirstUserInfoActivity fills it into the name field.
 */
public class NamingNameMapper {

    public static final Function<Namings, String> mapToName = Namings::getName;

    private NamingNameMapper() {
    }
}
