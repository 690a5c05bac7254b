/*
 * Static helpers for runtime permissions: reading the current process name, sorting one permission
 * into three states, and calling a target's methods picked by a marker annotation and a request
 * code. The three STATE_ constants are the only values getPermissionState returns. invokeAnnotated
 * relies on codeOf to read each marker's int value reflectively, so any marker type with an int
 * value() works.
 */
package org.obleren.permission;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.io.FileInputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Method;

final class PermissionUtils {

    static final int STATE_GRANTED = 0;
    static final int STATE_CAN_ASK = 1;
    static final int STATE_DENIED = 2;

    private PermissionUtils() {
    }

    static String getCurrentProcessName() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Application.getProcessName();
        }
        // Before API 28 the name comes from the kernel's command line file, where the first NUL
        // byte ends the process name; a name longer than 256 bytes is cut at that length, and an
        // empty file (read returns -1) gives an empty string.
        try (FileInputStream in = new FileInputStream("/proc/self/cmdline")) {
            byte[] buf = new byte[256];
            int n = in.read(buf);
            int end = 0;
            while (end < n && buf[end] != 0) {
                end++;
            }
            return new String(buf, 0, end, "UTF-8").trim();
        } catch (Exception e) {
            return null;
        }
    }

    /** 0 granted, 1 denied but the dialog may ask again, 2 denied for good. */
    static int getPermissionState(Context context, String permission) {
        if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
            return STATE_GRANTED;
        }
        // Without an Activity the rationale check can't run, so a denied permission checked
        // through a plain Context is always reported as STATE_DENIED.
        if (context instanceof Activity
                && ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, permission)) {
            return STATE_CAN_ASK;
        }
        return STATE_DENIED;
    }

    /** Calls each method of the target that carries the marker with this request code. */
    static void invokeAnnotated(Object target, int requestCode,
                                Class<? extends Annotation> marker, String[] permissions) {
        if (target == null) {
            return;
        }
        // getDeclaredMethods covers only the target's own class, not inherited methods; a call
        // that throws is printed and the loop moves on to the next method.
        for (Method method : target.getClass().getDeclaredMethods()) {
            Annotation annotation = method.getAnnotation(marker);
            if (annotation == null || codeOf(annotation) != requestCode) {
                continue;
            }
            try {
                method.setAccessible(true);
                if (method.getParameterTypes().length == 0) {
                    method.invoke(target);
                } else {
                    method.invoke(target, (Object) permissions);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static int codeOf(Annotation annotation) {
        try {
            return (Integer) annotation.annotationType().getMethod("value").invoke(annotation);
        } catch (Exception e) {
            return -1;
        }
    }
}
