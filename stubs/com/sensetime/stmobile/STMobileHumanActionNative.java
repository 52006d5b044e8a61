// Stand-in for the SenseTime SDK's STMobileHumanActionNative (com.sensetime.stmobile), which no registry
// serves. Without a licence (STLicenseUtils.checkLicense always refuses) no handle is ever made.
package com.sensetime.stmobile;

import android.content.res.AssetManager;

public class STMobileHumanActionNative {
    /** The result code of a call refused for want of a valid licence. */
    public static final int ST_E_NO_LICENSE = -1;

    /** Returns 0 when a handle is made; here always ST_E_NO_LICENSE. */
    public int createInstanceFromAssetFile(String modelPath, int config, AssetManager assetManager) {
        return ST_E_NO_LICENSE;
    }
}
