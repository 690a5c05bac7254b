/*
 * Opens system settings screens and guide screens. Each guide method fills a Bundle with string
 * and icon entries under fixed keys plus an integer "type", then passes it to openGuide. openGuide
 * builds a Guide directly when the app may draw overlays, and otherwise starts
 * SecurityGuideActivity with the same Bundle and returns null. The SD-card methods instead look
 * for a mounted removable volume and request access with startActivityForResult, so the answer
 * arrives in the caller's onActivityResult under request code 180 or 190. Five of the public
 * methods do nothing and return null when DensityUtils.isSupported() is false.
 */
package com.albeno.security.pro.guide;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.support.v4.app.Fragment;

import com.android.commonlib.R;
import com.android.commonlib.utils.DensityUtils;
import com.albeno.global.utils.OverlayPermissionUtils;

import java.util.Iterator;

public final class GuideLauncher {
    /**
     * Returns a Guide only on the overlay path; null means a null activity, an exception, or that
     * SecurityGuideActivity was started instead, and the return value does not tell these apart.
     */
    public static Guide openGuide(Activity activity, Bundle bundle) {
        if (activity == null) {
            return null;
        }
        Guide security = null;
        try {
            if (OverlayPermissionUtils.canDrawOverlays(activity)) {
                security = new Guide(activity, bundle);
            } else {
                SecurityGuideActivity.start(activity, bundle);
            }
            return security;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Guide openUsageAccessGuide(Activity activity) {
        if (DensityUtils.isSupported()) {
            // The settings screen is launched before the guide is built, so one call requests
            // both.
            activity.startActivity(new Intent("android.settings.USAGE_ACCESS_SETTINGS"));
            Bundle bundle = new Bundle();
            bundle.putString("title", getGuideTitle(activity));
            bundle.putString("bottom_click_title", activity.getResources().getString(R.string.string_app_name));
            bundle.putString("bottom_click_desc", activity.getResources().getString(R.string.string_off));
            bundle.putInt("bottom_click_icon", R.drawable.ic_launcher);
            bundle.putInt("bottom_switch_icon", R.drawable.ic_launcher);
            bundle.putString("bottom_switch_title", activity.getResources().getString(R.string.string_app_name));
            // The accessibility and permissions guides also use type 2, while the app guide uses
            // 1.
            bundle.putInt("type", 2);
            return openGuide(activity, bundle);
        }
        return null;
    }

    /**
     * Always returns null, and any outcome comes back through the caller's onActivityResult with
     * request code 180. On API 24 and above it picks the first removable volume in the "mounted"
     * state; with none, or with no activity resolving the access intent, nothing is started.
     */
    public static SdCardGuide openSdCardGuide(Activity activity) {
        if (DensityUtils.isSupported()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                StorageVolume storageVolume = null;
                Iterator<StorageVolume> it = ((StorageManager) activity.getSystemService("storage")).getStorageVolumes().iterator();
                while (it.hasNext()) {
                    StorageVolume next = it.next();
                    if (next.isRemovable() && next.getState().equals("mounted")) {
                        storageVolume = next;
                        break;
                    }
                }
                if (storageVolume != null) {
                    // A null directory asks for access to the whole volume; createAccessIntent
                    // exists from API 24.
                    // From API 29 it gives null, and the folder picker opens at the volume instead.
                    Intent createAccessIntent = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? storageVolume.createOpenDocumentTreeIntent() : storageVolume.createAccessIntent(null);
                    // Without a matching activity nothing starts and no guide is shown.
                    if (createAccessIntent != null && activity.getPackageManager().resolveActivity(createAccessIntent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                        try {
                            // A failure to start the picker is swallowed, so the call ends quietly
                            // with no result delivered.
                            activity.startActivityForResult(createAccessIntent, 180);
                        } catch (Throwable th) {
                            // ignored
                        }
                    }
                }
            } else {
                // StorageManager.getStorageVolumes exists only from API 24, so below it the
                // generic document-tree picker is launched and LottieGuideActivity is started
                // after it.
                activity.startActivityForResult(new Intent("android.intent.action.OPEN_DOCUMENT_TREE"), 180);
                OverlayPermissionUtils.canDrawOverlays(activity);
                LottieGuideActivity.start(activity);
                return null;
            }
        }
        return null;
    }

    /**
     * Same flow as the Activity version, but the request goes through the Fragment, so the result
     * returns to the Fragment's onActivityResult; getContext needs the fragment to be attached.
     */
    public static SdCardGuide openSdCardGuide(Fragment fragment) {
        if (DensityUtils.isSupported()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                StorageVolume storageVolume = null;
                Iterator<StorageVolume> it = ((StorageManager) fragment.getContext().getSystemService("storage")).getStorageVolumes().iterator();
                while (it.hasNext()) {
                    StorageVolume next = it.next();
                    if (next.isRemovable() && next.getState().equals("mounted")) {
                        storageVolume = next;
                        break;
                    }
                }
                if (storageVolume != null) {
                    Intent createAccessIntent = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? storageVolume.createOpenDocumentTreeIntent() : storageVolume.createAccessIntent(null);
                    if (createAccessIntent != null && fragment.getContext().getPackageManager().resolveActivity(createAccessIntent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                        try {
                            fragment.startActivityForResult(createAccessIntent, 180);
                        } catch (Throwable th) {
                            // ignored
                        }
                    }
                }
            } else {
                fragment.startActivityForResult(new Intent("android.intent.action.OPEN_DOCUMENT_TREE"), 180);
                OverlayPermissionUtils.canDrawOverlays(fragment.getContext());
                LottieGuideActivity.start(fragment.getContext());
                return null;
            }
        }
        return null;
    }

    /**
     * Matches the Fragment version except for request code 190, which lets onActivityResult tell
     * the two requests apart, and the use of getActivity in the branch below API 24.
     */
    public static SdCardGuide openSdCardGuideLegacy(Fragment fragment) {
        if (DensityUtils.isSupported()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                StorageVolume storageVolume = null;
                Iterator<StorageVolume> it = ((StorageManager) fragment.getContext().getSystemService("storage")).getStorageVolumes().iterator();
                while (it.hasNext()) {
                    StorageVolume next = it.next();
                    if (next.isRemovable() && next.getState().equals("mounted")) {
                        storageVolume = next;
                        break;
                    }
                }
                if (storageVolume != null) {
                    Intent createAccessIntent = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? storageVolume.createOpenDocumentTreeIntent() : storageVolume.createAccessIntent(null);
                    if (createAccessIntent != null && fragment.getContext().getPackageManager().resolveActivity(createAccessIntent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                        try {
                            fragment.startActivityForResult(createAccessIntent, 190);
                        } catch (Throwable th) {
                            // ignored
                        }
                    }
                }
            } else {
                fragment.startActivityForResult(new Intent("android.intent.action.OPEN_DOCUMENT_TREE"), 190);
                OverlayPermissionUtils.canDrawOverlays(fragment.getActivity());
                LottieGuideActivity.start(fragment.getActivity());
                return null;
            }
        }
        return null;
    }

    public static Guide openAppGuide(Activity activity) {
        if (DensityUtils.isSupported()) {
            Bundle bundle = new Bundle();
            bundle.putString("title", getGuideTitle(activity));
            bundle.putInt("bottom_switch_icon", R.drawable.ic_launcher);
            bundle.putString("bottom_switch_title", activity.getResources().getString(R.string.string_app_name));
            bundle.putInt("type", 1);
            return openGuide(activity, bundle);
        }
        return null;
    }

    public static Guide openAccessibilityGuide(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // The content is a heading, a colon, then three steps, each on its own line and
            // prefixed "1.", "2." and "3.".
            String string = (activity.getResources().getString(R.string.permission_guide_desc_acc) + ":\n1.") + activity.getResources().getString(R.string.permission_guide_desc_acc_1) + "\n2.";
            string = (string + activity.getResources().getString(R.string.permission_guide_desc_acc_2) + "\n3.") + activity.getResources().getString(R.string.permission_guide_desc_acc_3);
            Bundle bundle = new Bundle();
            bundle.putString("title", getGuideTitle(activity));
            bundle.putString("content", string);
            bundle.putString("bottom_click_title", activity.getResources().getString(R.string.string_app_name));
            bundle.putString("bottom_click_desc", activity.getResources().getString(R.string.string_off));
            bundle.putInt("bottom_switch_icon", R.drawable.ic_launcher);
            bundle.putString("bottom_switch_title", activity.getResources().getString(R.string.string_app_name));
            bundle.putInt("type", 2);
            return openGuide(activity, bundle);
        }
        return null;
    }

    /**
     * Unlike the other guide builders, this one has no isSupported or version check and always
     * goes through openGuide.
     */
    public static Guide openPermissionsGuide(Activity activity) {
        Bundle bundle = new Bundle();
        // The title template gets two arguments, the permissions string and then the storage
        // string, while getGuideTitle fills the default template with only the app name.
        bundle.putString("title", String.format(activity.getResources().getString(R.string.permission_guide_title), new Object[]{activity.getResources().getString(R.string.string_permissions), activity.getResources().getString(R.string.string_storage)}));
        bundle.putString("bottom_click_title", activity.getResources().getString(R.string.string_permissions));
        bundle.putInt("bottom_switch_icon", R.drawable.ic_folder);
        bundle.putString("bottom_switch_title", activity.getResources().getString(R.string.string_storage));
        bundle.putInt("bottom_click_icon", R.drawable.ic_launcher);
        bundle.putInt("bottom_click_desc", R.drawable.ic_launcher);
        bundle.putInt("type", 2);
        return openGuide(activity, bundle);
    }

    /**
     * Supplies the "title" entry for the usage-access, app and accessibility guides.
     */
    private static String getGuideTitle(Context context) {
        return String.format(context.getResources().getString(R.string.permission_guide_title_default), new Object[]{context.getResources().getString(R.string.string_app_name)});
    }
}
