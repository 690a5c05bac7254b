/*
 * Reports whether the app holds usage-access permission. hasUsageStatsPermission asks
 * AppOpsManager for the mode of this app's get-usage-stats op, by uid and package name. It counts
 * only MODE_ALLOWED as granted and returns false below Lollipop or on any error. hasPermission
 * returns true outright when DensityUtils.needsUsageStatsCheck returns false, and otherwise uses
 * the op check.
 */
package com.ui.lib.support;

import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.android.commonlib.utils.DensityUtils;

/**
 * PermissionChecker - 权限检查器
 */
public final class PermissionChecker {

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static boolean hasUsageStatsPermission(Context c) {
        // Below API 21 the result is always false.
        if (!(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)) {
            return false;
        }
        try {
            ApplicationInfo applicationInfo = c.getPackageManager()
                    .getApplicationInfo(c.getPackageName(), 0);
            AppOpsManager aom = (AppOpsManager) c.getSystemService(Context.APP_OPS_SERVICE);
            int mode = aom.checkOp(AppOpsManager.OPSTR_GET_USAGE_STATS,
                    applicationInfo.uid, c.getPackageName());

            // Every other mode, including MODE_DEFAULT, counts as not granted.
            return (mode == AppOpsManager.MODE_ALLOWED);
        } catch (PackageManager.NameNotFoundException e) {

        } catch (NoClassDefFoundError e1) {

        } catch (NoSuchMethodError e1) {

        } catch (Exception e) {
            //不处理
        }

        return false;
    }


    public static boolean hasPermission(Context context) {
        if (!DensityUtils.needsUsageStatsCheck()) {
            return true;
        } else {
            return hasUsageStatsPermission(context);
        }
    }


}
