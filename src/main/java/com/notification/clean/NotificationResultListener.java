/*
 * Turns notification-cleaner callbacks into app actions: going home, opening the transition screen
 * with a formatted result title, marking the cleaner as used, and recording the packages whose
 * notifications were cleaned. onCleanResult handles only result types 308 and 309; both build the
 * same transition extras, apart from the title string and RESULT_TYPE, and any other type does
 * nothing. The constructor's context serves the background and per-notification callbacks, while
 * onGoHome and onCleanResult use the context passed to them.
 */
package com.notification.clean;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;

import com.albeno.av.R;
import com.albeno.av.common.thread.ThreadPool;
import com.albeno.security.pro.ui.CommonTransitionNewActivity;
import com.albeno.security.pro.ui.PageLauncher;
import com.hitapp.HitAppManager;
import com.lib.notification.NotificationCleanManager;

import java.util.Locale;

public final class NotificationResultListener implements NotificationCleanManager.Callback {

    /**
     * Kept for onCleanerUsed and onNotificationCleaned, which receive no context of their own.
     */
    Context context;

    public NotificationResultListener(Context context) {
        this.context = context;
    }

    @Override
    public final void onGoHome(Context context) {
        PageLauncher.startTransition(context, -1);
    }

    @Override
    public final void onCleanResult(Context context, int cntCleaned, int resultType, float textEndY) {

        // 308: intercepted notifications, 309: cleared messages
        switch (resultType) {
            case 308:
                Intent navIntent = new Intent(context, CommonTransitionNewActivity.class);
                Bundle navBundle = new Bundle();
                // NotificationCleanResultNewActivity reads this title back from the same key for
                // its title.
                navBundle.putString("commontransition_bottomtitle_text", String.format
                        (Locale.US, context.getString(R.string.string_intercepted_notice), String.valueOf(cntCleaned)));
                navBundle.putString("commontransition_bottomcontent_text", "");
                navBundle.putInt("commontransition_bottomcontent_textsize", 24);
                navBundle.putFloat("commontransition_textend_y", textEndY);
                navIntent.putExtras(navBundle);
                navIntent.putExtra("RESULT_TYPE", 308);
                // Needed because the given context may not be an Activity, and Android requires a
                // new task to start an activity from a non-Activity context.
                navIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(navIntent);
                break;
            case 309:
                Intent intent = new Intent(context, CommonTransitionNewActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("commontransition_bottomtitle_text", String.format(Locale.US,
                        context.getString(com.apusapps.turbocleaner.R.string.string_cleared_message_result),
                        String.valueOf(cntCleaned)));
                bundle.putString("commontransition_bottomcontent_text", "");
                bundle.putInt("commontransition_bottomcontent_textsize", 24);
                bundle.putFloat("commontransition_textend_y", textEndY);
                intent.putExtras(bundle);
                intent.putExtra("RESULT_TYPE", 309);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                break;
        }
    }

    @Override
    public final void onCleanerUsed() {
        ThreadPool.execute(new Runnable() {
            @Override
            public final void run() {
                // Runs on the thread pool so the preference reads and writes happen off the
                // caller's thread; the used flag is written only the first time.
                if (!NotificationGuide.hasEverUsedNc(context)) {
                    NotificationGuide.markNcUsed(context);
                }
            }
        });
    }

    @Override
    public final void onNotificationCleaned(StatusBarNotification sbn) {
        // add package name of the cleaned notification
        HitAppManager.getInstance(context).cleanedPackages.add(sbn.getPackageName());
    }
}
