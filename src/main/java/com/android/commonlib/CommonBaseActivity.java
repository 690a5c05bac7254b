/*
 * Base activity of the cleaner screens: a static flag all screens can read, and a status bar color
 * helper.
 */
package com.android.commonlib;

import android.app.Activity;
import android.os.Build;
import android.view.WindowManager;

/**
 * Base activity of the cleaner screens.
 */
public class CommonBaseActivity extends Activity {

    /** Set when a screen deleted or removed something that other screens show. */
    public static boolean needRefresh;

    public void setStatusBarColor(int color) {
        // Window.setStatusBarColor exists from API 21 on; older devices keep their bar. The
        // bar-background flag must be set for the color to be drawn.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(color);
        }
    }
}
