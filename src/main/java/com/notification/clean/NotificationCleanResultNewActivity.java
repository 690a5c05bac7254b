package com.notification.clean;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.fantasy.core.d_2;
import com.albeno.launcher.analytics.report.StatsReporter;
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
        // The title comes from the transition extras, and the subtitle stays hidden.
        titleView.setText(resultTitle);
        subtitleView.setVisibility(View.GONE);
    }

    @Override
    protected final void parseIntent(final Intent intent) {
        if (intent == null) return;
        // Reads getIntent() rather than the parameter. The launching intent must carry extras;
        // NotificationResultListener sets this key.
        resultTitle = getIntent().getExtras().getString("commontransition_bottomtitle_text");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Same startup checks as NotificationCleanResultActivity. Here the page event also records
        // AppState.entrySource.
        boolean isInitSuccess = com.fantasy.manager.a_2.a(getApplicationContext());
        getIntent();
        if (!com.fantasy.manager.a_2.a(isInitSuccess, getClass().getName())) {
            initAborted = true;
            super.onCreate(savedInstanceState);
            return;
        }
        getIntent();
        if (!com.fantasy.manager.a_2.b(isInitSuccess, getClass().getName())) {
            initAborted = true;
            super.onCreate(savedInstanceState);
            return;
        }
        if (d_2.b() != 0) {
            initAborted = true;
            super.onCreate(savedInstanceState);
            super.finish();
            return;
        }

        super.onCreate(savedInstanceState);
        StatsReporter.logEvent("Result Page", "Notification Cleaner", AppState.entrySource);
    }
}
