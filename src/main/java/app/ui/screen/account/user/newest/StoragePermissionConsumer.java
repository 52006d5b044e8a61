package app.ui.screen.account.user.newest;

import com.fenratia.gkid.ui.user.newest.FirstUserInfoActivity;

import io.reactivex.functions.Consumer;

/**
 * The answer to the gallery path's storage permission request: the gallery opens when it is
 * granted; a denial does nothing.
 */
public class StoragePermissionConsumer implements Consumer<Boolean> {

    private final FirstUserInfoActivity activity;

    public StoragePermissionConsumer(FirstUserInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void accept(Boolean granted) {
        if (granted) {
            activity.choosePic();
        }
    }
}
