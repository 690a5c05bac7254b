package com.valdeza.activity;

import android.support.v4.view.ViewCompat;
import android.view.View;

import com.albeno.av.R;

final class BatterySaverActivity$13 implements Runnable {
    final BatterySaverActivity activity;

    BatterySaverActivity$13(BatterySaverActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Second stage of the scan-end animation. The checking overlay fades to 0.2 over 375 ms,
        // then is hidden and the status bar recolored.
        ViewCompat.animate(activity.checkingView).alpha(0.2f).setDuration(375).withEndAction(new Runnable() {
            @Override
            public final void run() {
                activity.checkingView.setVisibility(View.GONE);
                activity.setStatusBarColor(activity.getResources().getColor(R.color.security_main_blue));
            }
        }).start();
    }
}
