/*
 * Static helpers around the app's accessibility service. They read the secure settings to learn
 * whether the user has enabled the service, check the Android level it needs, and open the system
 * accessibility settings so the user can turn it on.
 */
package com.apus.accessibility.monitor;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

/**
 * The state of the app's accessibility service ({@link FreezeAccessibilityService}).
 */
public final class AccessibilityUtils {

    private AccessibilityUtils() {
    }

    /** Whether the user turned the app's service on in the accessibility settings. */
    public static boolean isAccessibilityEnabled(Context context) {
        // The setting holds a colon-separated list of flattened component names, such as
        // pkg/.First:pkg/.Second. A null or empty value means no service is on.
        String enabled = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        if (TextUtils.isEmpty(enabled)) {
            return false;
        }
        ComponentName self = new ComponentName(context, FreezeAccessibilityService.class);
        // unflattenFromString accepts both the short and the full class form and gives null for an
        // entry it cannot parse, which never equals self.
        for (String service : enabled.split(":")) {
            if (self.equals(ComponentName.unflattenFromString(service))) {
                return true;
            }
        }
        return false;
    }

    /** The service finds Settings' buttons by view id, which needs Android 4.3. */
    public static boolean isSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    }

    public static void openAccessibilitySettings(Activity activity) {
        // Any failure to start the page, such as no activity handling the action, is swallowed.
        try {
            activity.startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
        } catch (Exception e) {
            // no accessibility settings on this device
        }
    }
}
