package com.solvilio.dataman.sdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.List;

/**
 * Helper class to access MXConnect metadata information, that might be used from outside MXConnect
 *
 */
public final class MXHelper {

    /**
     * Resolves specific MXConnect client application ID.
     *
     * @param context
     * @return Application ID of MXConnect 'client' if found, null otherwise
     */
    public static String getMXConnectApplicationId(Context context) {
        // The regular app wins when both are installed. Returns null when neither provides the
        // service.
        String applicationId = null;
        if (isNormalMXConnectInstalled(context)) {
            applicationId = "com.solvilio.mxconnect";
        } else if (isAppConfigMXConnectInstalled(context)) {
            applicationId = "com.solvilio.mxconnect.appconfigtest";
        }
        return applicationId;
    }

    /**
     * Check if app is Appconfig MXCconnect service is installed on device
     *
     * @param context application context
     * @return true if Appconfig MXConnect is installed, false otherwise
     */
    static boolean isAppConfigMXConnectInstalled(Context context) {
        return isMXConnectInstalled(context, "com.solvilio.mxconnect.appconfigtest");
    }

    /**
     * Checks if MXConnect service is installed on device. It checks whether there is app with
     * installed service that has exact name com.solvilio.mxconnect.service.MXConnectService This
     * name is used in MXConnectSDK to start service on device running MXConnect service
     *
     * @param context application context
     * @return true if MXConnect service is installed, false otherwise
     */
    public static boolean isMXConnectInstalled(Context context) {
        // True if either app provides the service; the regular app is checked first.
        return isNormalMXConnectInstalled(context) || isAppConfigMXConnectInstalled(context);
    }

    private static boolean isMXConnectInstalled(Context context, String appID) {
        // Matches by exact package and service class name. An empty query result means the service
        // is not installed.
        ComponentName cn = new ComponentName(appID, "com.solvilio.mxconnect.service.MXConnectService");
        Intent service = new Intent();
        service.setComponent(cn);
        List<ResolveInfo> list = context.getPackageManager().queryIntentServices(service, 0);
        return list.size() > 0;
    }

    /**
     * Check if app is normal MXCconnect service is installed on device
     *
     * @param context application context
     * @return true if MXConnect is installed, false otherwise
     */
    static boolean isNormalMXConnectInstalled(Context context) {
        return isMXConnectInstalled(context, "com.solvilio.mxconnect");
    }
}
