// Stand-in for the SenseTime SDK's STLicenseUtils (com.sensetime.stmobile.utils), which no registry serves:
// there is no SenseTime licence here, so the check always refuses.
package com.sensetime.stmobile.utils;

import android.content.Context;

public final class STLicenseUtils {
    private STLicenseUtils() {
    }

    public static boolean checkLicense(Context context) {
        return false;
    }
}
