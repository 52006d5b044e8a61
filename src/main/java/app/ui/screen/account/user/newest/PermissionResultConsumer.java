package app.ui.screen.account.user.newest;

import com.fenratia.gkid.ui.user.newest.FirstUserInfoActivity;

import io.reactivex.functions.Consumer;

/**
 * The answer to the camera path's permission request (storage and camera): the camera opens when
 * both are granted; a denial does nothing.
 */
public class PermissionResultConsumer implements Consumer<Boolean> {

    private final FirstUserInfoActivity activity;

    public PermissionResultConsumer(FirstUserInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void accept(Boolean granted) {
        if (granted) {
            activity.takePic();
        }
    }
}
