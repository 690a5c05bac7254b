package com.valdeza.activity;

import com.albeno.launcher.stats.report.StatsReporter;
import com.albeno.security.pro.ui.FreezeLauncher;

final class BatterySaverActivity$2 implements FreezeLauncher.Listener {
    final BatterySaverActivity activity;

    BatterySaverActivity$2(BatterySaverActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onAccessibilityGuide() {
        // Forwards to the activity: the guide request shows the accessibility dialog.
        activity.showAccessibilityDialog();
    }

    @Override
    public final void onFreezeRequested() {
        // A direct freeze request marks accessibility as granted before freezing.
        activity.hasAccessibilityPermission = true;
        StatsReporter.report("PowerSavePage", "Freeze", null);
        activity.freezeSelectedApps();
    }
}
