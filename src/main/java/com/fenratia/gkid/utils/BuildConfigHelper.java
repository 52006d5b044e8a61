/*
 * Holds build settings in public static fields, which stay at Java defaults (false, null, 0) until
 * init assigns them, so init must run before any field is read.
 */
package com.fenratia.gkid.utils;

public class BuildConfigHelper {

    public static boolean DEBUG;

    public static String APPLICATION_ID;
    public static String BUILD_TYPE;

    public static String FLAVOR;
    public static int VERSION_CODE;
    public static String VERSION_NAME;

    public static String FLAVOR_market;
    public static String FLAVOR_mode;


    /**
     * Assigns each argument in order, with no checks, so nulls are stored as given; market and
     * mode fill the FLAVOR_ fields.
     */
    public static void init(boolean debug, String applicationId, String buildType, String flavor, int versionCode, String versionName, String market, String mode) {
        DEBUG = debug;
        APPLICATION_ID = applicationId;
        BUILD_TYPE = buildType;
        FLAVOR = flavor;
        VERSION_CODE = versionCode;
        VERSION_NAME = versionName;

        FLAVOR_market = market;
        FLAVOR_mode = mode;
    }

}
