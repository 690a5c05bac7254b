/*
 * Sends the user to system settings for the overlay permission and reports through
 * OverlayChangeListener when it appears granted. checkAndRequest picks a strategy by API level. On
 * M and later, a PermissionPoller is given a callback, and on O and later that callback also
 * registers an app-ops watcher. On 5.x only the app-ops watcher is used, and on 4.4 only the
 * poller. Every branch then opens the guide and the settings screen. release stops the poller's
 * handler and thread and unregisters the watcher.
 */
package com.ui.lib.support;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import com.android.commonlib.R;
import com.android.commonlib.utils.DensityUtils;
import com.albeno.global.utils.OverlayPermissionUtils;
import com.albeno.global.utils.PermissionPoller;
import com.albeno.security.pro.guide.GuideLauncher;

/**
 * 悬浮窗权限引导与监听
 */
public final class OverlayPermissionHelper {
    /**
     * Created at most once per helper. release stops its handler and thread but keeps the
     * reference, so later calls do not create a new poller.
     */
    private PermissionPoller guideHelper;
    OverlayChangeListener callback;
    /**
     * Set true by the app-ops watcher on O and later whenever the overlay op changes for this
     * package. It is never reset here.
     */
    boolean overlayGranted = false;

    public OverlayPermissionHelper(OverlayChangeListener cb) {
        this.callback = cb;
    }

    public final void checkAndRequest(final Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The poller is created only once, but the settings screen opens again on every call.
            if (guideHelper == null) {
                guideHelper = new PermissionPoller(activity, new PermissionPoller.Callback() {
                    @TargetApi(Build.VERSION_CODES.M)
                    @Override
                    public final boolean isGranted() {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            //8.0及以上，通过监听app ops权限变化判断
                            startWatching(activity);
                            // The flag lets an op-change event count as granted even while
                            // canDrawOverlays still returns false.
                            return OverlayPermissionUtils.canDrawOverlays(activity) || overlayGranted;
                        } else {
                            //8.0以下，直接判断悬浮窗权限
                            return OverlayPermissionUtils.canDrawOverlays(activity);
                        }

                    }

                    @Override
                    public final void onGranted() {
                        if (callback != null) {
                            callback.onOverlayChanged();
                        }
                        // After the first grant, polling and watching stop. The 4.4 branch does
                        // not call release, so its poller keeps running until the owner calls
                        // release.
                        release();
                    }
                });
                guideHelper.start();
            }

            openOverlaySettings(activity);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //5.0-5.1 监听app ops权限变化判断
            startWatching(activity);
            openOverlaySettings(activity);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //4.4-4.4.4 轮询判断权限
            if (guideHelper == null) {
                guideHelper = new PermissionPoller(activity, new PermissionPoller.Callback() {
                    @TargetApi(Build.VERSION_CODES.M)
                    @Override
                    public final boolean isGranted() {
                        return OverlayPermissionUtils.canDrawOverlays(activity);
                    }

                    @Override
                    public final void onGranted() {
                        if (callback != null) {
                            callback.onOverlayChanged();
                        }
                    }
                });
                guideHelper.start();
            }
            openOverlaySettings(activity);
        }


    }

    private static void openOverlaySettings(Activity activity) {
        // The guide opens first and the settings activity starts after it.
        if (DensityUtils.shouldShowPermissionGuide()) {
            Bundle params = new Bundle();
            // The overlay-permission name is inserted into the default title template.
            params.putString("title", String.format(
                    activity.getResources().getString(R.string.permission_guide_title_default)
                    , activity.getResources().getString(R.string.string_layer_overlapping_permissions)
            ));
            params.putString("bottom_click_title", activity.getResources().getString(R.string.string_layer_overlapping_permissions));
            params.putString("bottom_click_desc", activity.getResources().getString(R.string.permission_states_no));
            params.putInt("bottom_switch_icon", R.drawable.ic_launcher);
            params.putString("bottom_switch_title", activity.getResources().getString(R.string.string_app_name));
            params.putInt("type", 2);//type代表哪种guide类型
            GuideLauncher.openGuide(activity, params);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Intent intent;
            // If overlays are already allowed, the app details page opens instead of the overlay
            // management page.
            if (Settings.canDrawOverlays(activity)) {
                intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
            } else {
                intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + activity.getPackageName()));
                if (!(activity instanceof Activity)) {
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
            }
            activity.startActivity(intent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
            activity.startActivity(intent);
        }
    }


    /**
     * Can be called more than once. The app-ops fields are nulled, so a later startWatching
     * fetches the manager and creates a listener again.
     */
    public final void release() {
        if (guideHelper != null) {
            if (guideHelper.handler != null) {
                guideHelper.handler.removeCallbacksAndMessages(null);
            }
            if (guideHelper.handlerThread != null) {
                guideHelper.handlerThread.quit();
            }
        }
        // Any exception while unregistering is swallowed.
        try {
            if (appOpsManager != null && opChangedListener != null) {
                appOpsManager.stopWatchingMode(opChangedListener);
            }
            appOpsManager = null;
            opChangedListener = null;
        } catch (Exception e) {
        }
    }

    private AppOpsManager appOpsManager;
    private AppOpsManager.OnOpChangedListener opChangedListener;

    @TargetApi(Build.VERSION_CODES.KITKAT)
    final void startWatching(final Context context) {
        try {
            if (appOpsManager == null) {
                appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            }
            if (opChangedListener == null) {
                opChangedListener = new AppOpsManager.OnOpChangedListener() {
                    @Override
                    public final void onOpChanged(String op, String packageName) {
                        // On O and later the listener only sets the flag and the poller reports
                        // the grant. Below O it notifies the callback at once.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            if (context.getPackageName().equals(packageName) && AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW.equals(op)) {
                                overlayGranted = true;
                            }
                        } else {
                            if (context.getPackageName().equals(packageName) && AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW.equals(op)) {
                                if (callback != null) {
                                    callback.onOverlayChanged();
                                }
                            }
                        }
                    }
                };
            }
            appOpsManager.startWatchingMode(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, context.getPackageName(), opChangedListener);
        } catch (Exception e) {
        }
    }

    public interface OverlayChangeListener {
        void onOverlayChanged();
    }

}
