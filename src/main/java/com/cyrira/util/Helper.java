package com.cyrira.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Device checks for the activity: network state and whether another game is installed.
 */
public final class Helper {

    public static boolean isHaveNetwork(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // With no active network the result is null, which counts as offline, as does a network
        // that is not connected.
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * The package must be listed under queries in the manifest to be visible on Android 11 and up.
     */
    public static boolean isGameInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            // A package that is unknown or not visible counts as not installed.
            return false;
        }
    }
}
