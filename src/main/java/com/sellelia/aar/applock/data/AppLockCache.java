/*
 * Builds the app lists for the app lock in one pass. load first reads the saved locked packages
 * through AppLockPrefsData, then collects every package that answers one of PRIVATE_DATA_INTENTS,
 * then walks the launcher activities once per package. Each app becomes a LockAppInfo whose
 * checked flag comes from the saved list, and it goes to one of two lists. Both lists are sorted
 * by label and published as ExpandableItem lists in the two static fields.
 */
package com.sellelia.aar.applock.data;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.android.commonlib.widget.expandable.model.ExpandableItem;
import com.sellelia.aar.applock.model.app.LockAppInfo;
import com.sellelia.aar.applock.share.AppLockPrefsData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The launchable apps of the device, as LockAppInfo sorted by label: the ones that hold private
 * data (messages, calls, mail, settings, the app store, social and photo apps) in recommendList,
 * the rest in otherList. checked tells whether an app is locked.
 */
public final class AppLockCache {

    /**
     * Null until load has run. Each load assigns new lists rather than changing the old ones, so a
     * reader holding an old list keeps a stable copy.
     */
    public static List<ExpandableItem> recommendList;
    public static List<ExpandableItem> otherList;

    private AppLockCache() {
    }

    /**
     * Any package with an activity that resolves one of these intents counts as holding private
     * data, whatever its category.
     */
    private static final Intent[] PRIVATE_DATA_INTENTS = {
            new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:")),
            new Intent(Intent.ACTION_DIAL),
            new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")),
            new Intent(Settings.ACTION_SETTINGS),
            new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=")),
    };

    public static void load(Context context) {
        // init has to run before getLockedApps; without it getLockedApps returns null and the
        // contains call below throws.
        AppLockPrefsData.init(context);
        List<String> locked = AppLockPrefsData.getLockedApps();
        PackageManager pm = context.getPackageManager();
        Set<String> privateApps = new HashSet<>();
        for (Intent intent : PRIVATE_DATA_INTENTS) {
            for (ResolveInfo info : pm.queryIntentActivities(intent, 0)) {
                privateApps.add(info.activityInfo.packageName);
            }
        }
        Set<String> seen = new HashSet<>();
        // The app's own package is put in seen first, so it never appears in either list.
        seen.add(context.getPackageName());
        List<LockAppInfo> recommend = new ArrayList<>();
        List<LockAppInfo> other = new ArrayList<>();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        for (ResolveInfo resolveInfo : pm.queryIntentActivities(launcher, 0)) {
            ApplicationInfo app = resolveInfo.activityInfo.applicationInfo;
            // add returns false for a package already met, so an app with several launcher
            // activities is listed once, from its first activity.
            if (!seen.add(app.packageName)) {
                continue;
            }
            LockAppInfo info = new LockAppInfo();
            info.packageName = app.packageName;
            info.label = app.loadLabel(pm);
            info.checked = locked.contains(app.packageName);
            // ApplicationInfo.category exists only from Android O on; older devices use the intent
            // match alone.
            boolean privateData = privateApps.contains(app.packageName)
                    || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && (app.category == ApplicationInfo.CATEGORY_SOCIAL
                    || app.category == ApplicationInfo.CATEGORY_IMAGE));
            (privateData ? recommend : other).add(info);
        }
        Comparator<LockAppInfo> byLabel = new Comparator<LockAppInfo>() {
            @Override
            public int compare(LockAppInfo a, LockAppInfo b) {
                // String.valueOf turns a null label into "null", so sorting cannot throw; the
                // comparison ignores case, so "camera" sorts before "Docs".
                return String.valueOf(a.label).compareToIgnoreCase(String.valueOf(b.label));
            }
        };
        Collections.sort(recommend, byLabel);
        Collections.sort(other, byLabel);
        // Copies into lists typed as ExpandableItem, which is what the expandable widgets take.
        recommendList = new ArrayList<ExpandableItem>(recommend);
        otherList = new ArrayList<ExpandableItem>(other);
    }
}
