/*
 * Wraps PackageManager queries and system-page intents for one package name, turning every failure
 * into a fallback value or a silent no-op. The uninstall and details helpers build their intents
 * and go through start. start routes them to startActivity and drops the exception when nothing
 * can open the intent.
 */
package com.android.commonlib.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

/**
 * Installed-package lookups, and the system pages for one package.
 */
public final class PackageUtils {

    private PackageUtils() {
    }

    /** The app's label as a String, or the package name when it is not installed. */
    public static CharSequence getAppLabel(Context context, String pkg) {
        try {
            PackageManager pm = context.getPackageManager();
            // Any failure, such as NameNotFoundException for a package that is not installed,
            // falls back to the package name itself.
            return pm.getApplicationLabel(pm.getApplicationInfo(pkg, 0)).toString();
        } catch (Exception e) {
            return pkg;
        }
    }

    public static String getVersionName(Context context, String pkg) {
        try {
            String name = context.getPackageManager().getPackageInfo(pkg, 0).versionName;
            // A null versionName and a failed lookup both yield the empty string, so callers
            // cannot tell them apart.
            return name == null ? "" : name;
        } catch (Exception e) {
            return "";
        }
    }

    public static boolean isInstalled(Context context, String pkg) {
        try {
            // Only the absence of an exception matters; the returned PackageInfo is discarded.
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Opens the system uninstall dialog for the package. */
    public static void uninstall(Context context, String pkg) {
        start(context, new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + pkg)));
    }

    /** Opens the system App info page of the package. */
    public static void openAppDetails(Context context, String pkg) {
        start(context, new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", pkg, null)));
    }

    /** Starts the intent, in a new task when the context is no Activity. */
    public static void startActivity(Context context, Intent intent) {
        // A non-Activity context such as an Application or Service needs FLAG_ACTIVITY_NEW_TASK to
        // start an activity; the flag is added to the caller's own intent object.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private static void start(Context context, Intent intent) {
        // Catches what startActivity throws, such as ActivityNotFoundException, so a package with
        // no handler leaves the call without effect.
        try {
            startActivity(context, intent);
        } catch (Exception e) {
            // no activity handles it
        }
    }
}
