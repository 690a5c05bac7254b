/*
 * Shows a result screen with a title and subtitle. onCreate finds both views and makes the title
 * visible, then calls parseIntent before setupTitle so the subclass can set the texts from the
 * intent's data.
 */
package com.albeno.security.pro.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.albeno.security.pro.R;

/**
 * A result page with a title and a subtitle, which the subclass sets from its intent.
 */
public abstract class CommonResultNewActivity extends Activity {

    protected TextView titleView;
    protected View subtitleView;

    protected abstract int getResultType();

    public abstract void setupTitle();

    protected abstract void parseIntent(Intent intent);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_result);
        // Both views come from activity_common_result and are ready before the subclass hooks run.
        titleView = findViewById(R.id.result_title);
        subtitleView = findViewById(R.id.result_subtitle);
        titleView.setVisibility(View.VISIBLE);
        parseIntent(getIntent());
        setupTitle();
    }
}
