package shared.app.core.ui.me.mall;

import android.app.Activity;

import com.fenratia.gkid.ui.me.address.AddressListActivity;

import io.reactivex.functions.Consumer;
import kotlin.Unit;

/**
 * Tap on the address block of the exchange screen: opens the address list in select mode. The
 * chosen address comes back to onActivityResult as "jsonAddress" under request code 1.
 */
public class AddressClickHandler implements Consumer<Unit> {
    private static final int REQ_CODE_SELECT_ADDRESS = 1;

    private final Activity activity;

    public AddressClickHandler(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void accept(Unit unit) {
        AddressListActivity.launch(activity, REQ_CODE_SELECT_ADDRESS, AddressListActivity.MODE_SELECT_ADDRESS);
    }
}
