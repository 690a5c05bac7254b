/*
 * Shows the newer result page for intercepted notifications. Its title is the text the transition
 * screen passed as commontransition_bottomtitle_text, and its subtitle is hidden. onCreate runs
 * the same guard and core-status checks as the older result page and logs the page view, tagged
 * with the app's entry source, only when all of them pass.
 */
package com.notification.clean;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.fantasy.core.FantasyCore;
import com.albeno.launcher.stats.report.StatsReporter;
import com.albeno.security.pro.app.AppState;
import com.albeno.security.pro.ui.CommonResultNewActivity;

public class NotificationCleanResultNewActivity extends CommonResultNewActivity {
    private String resultTitle;
    private boolean initAborted;

    @Override
    protected final int getResultType() {
        return 308;
    }

    @Override
    public final void setupTitle() {
        titleView.setText(resultTitle);
        // Only the single title line is shown; the subtitle view is removed from the layout.
        subtitleView.setVisibility(View.GONE);
    }

    @Override
    protected final void parseIntent(final Intent intent) {
        // A null intent leaves resultTitle null, so setupTitle sets a null title.
        if (intent == null) return;
        resultTitle = getIntent().getExtras().getString("commontransition_bottomtitle_text");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        boolean isInitSuccess = com.fantasy.manager.ActivityGuard.isEnabled(getApplicationContext());
        getIntent();
        if (!com.fantasy.manager.ActivityGuard.canCreate(isInitSuccess, getClass().getName())) {
            initAborted = true;
            super.onCreate(savedInstanceState);
            return;
        }
        getIntent();
        if (!com.fantasy.manager.ActivityGuard.canShow(isInitSuccess, getClass().getName())) {
            initAborted = true;
            super.onCreate(savedInstanceState);
            return;
        }
        if (FantasyCore.getStatus() != 0) {
            initAborted = true;
            super.onCreate(savedInstanceState);
            // Only the core-status failure finishes the activity; the guard failures above return
            // without finish.
            super.finish();
            return;
        }

        super.onCreate(savedInstanceState);
        StatsReporter.logEvent("Result Page", "Notification Cleaner", AppState.entrySource);
    }
}
