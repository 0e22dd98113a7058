/*
 * Reads the running app's own package info and turns its version fields into strings. When the
 * package manager cannot find the package, both methods return an empty string, and so does
 * getVersionName when the name is unset.
 */
package com.elvelia.live.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import androidx.core.content.pm.PackageInfoCompat;

public class AppUtils {

    public static String getVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static String getVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        // The compat call returns the full long version code, not only its int part.
        return info == null ? "" : String.valueOf(PackageInfoCompat.getLongVersionCode(info));
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
