/*
 * Both methods accept any context, including null, and return without doing anything.
 */
package com.albeno.security.pro.cpu.ui;

import android.content.Context;

/**
 * Readies the CPU cooler page from the battery page. This app has no CPU page, so both are
 * empty.
 */
public final class CpuUiHelper {

    private CpuUiHelper() {
    }

    public static void prepareCpuPage(Context context) {
    }

    public static void refreshCpuPage(Context context) {
    }
}
