/*
 * Shows a title and an optional content line taken from intent extras. For result types 308 and
 * 309 it schedules a switch to NotificationCleanResultNewActivity after TRANSITION_MS, and it
 * drops that switch if the page is destroyed first.
 */
package com.albeno.security.pro.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.albeno.security.pro.R;
import com.notification.clean.NotificationCleanResultNewActivity;

/**
 * The "done" page after a clean: a title and a line of content. Notification-cleaner results
 * (308 intercepted, 309 cleared) move on to their result page after a moment; the others stay
 * until back.
 */
public class CommonTransitionNewActivity extends Activity {

    private static final long TRANSITION_MS = 1200;

    /**
     * Created on the main thread, so the delayed switch runs there.
     */
    private final Handler handler = new Handler();
    private final Runnable openResult = new Runnable() {
        @Override
        public void run() {
            Intent intent = new Intent(CommonTransitionNewActivity.this,
                    NotificationCleanResultNewActivity.class);
            // Copies every extra of this page's intent, so the result page sees the same
            // RESULT_TYPE and texts.
            intent.putExtras(getIntent());
            startActivity(intent);
            // Finished so that Back from the result page does not return here.
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_transition);
        Intent intent = getIntent();
        ((TextView) findViewById(R.id.commontransition_title))
                .setText(intent.getStringExtra("commontransition_bottomtitle_text"));
        TextView contentView = findViewById(R.id.commontransition_content);
        String content = intent.getStringExtra("commontransition_bottomcontent_text");
        contentView.setText(content);
        // A missing or empty content string hides the line.
        contentView.setVisibility(TextUtils.isEmpty(content) ? View.GONE : View.VISIBLE);
        int textSize = intent.getIntExtra("commontransition_bottomcontent_textsize", 0);
        // 0 is the default when the extra is absent, which leaves the layout's text size in place.
        if (textSize > 0) {
            contentView.setTextSize(textSize);
        }
        int resultType = intent.getIntExtra("RESULT_TYPE", 0);
        if (resultType == 308 || resultType == 309) {
            handler.postDelayed(openResult, TRANSITION_MS);
        }
    }

    @Override
    protected void onDestroy() {
        // Drops a pending switch, so leaving within 1200 ms opens no result page.
        handler.removeCallbacks(openResult);
        super.onDestroy();
    }
}
