/*
 * On the quiz screen, opens the system app-details settings for this app's own package; the dialog
 * is not dismissed here.
 */
package app.gkid.ui.course.handlers;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.fenratia.gkid.ui.course.QuizActivity;

/**
 * "去授权": opens this app's page in the system settings, where the permissions can be granted.
 */
public class PermissionSettingsClickListener implements DialogInterface.OnClickListener {
    private final QuizActivity activity;

    public PermissionSettingsClickListener(QuizActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The "package" scheme URI with the activity's package name selects which app's details
        // page opens.
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }
}
