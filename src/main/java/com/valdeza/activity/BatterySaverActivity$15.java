package com.valdeza.activity;

import android.animation.ObjectAnimator;

import com.android.commonlib.anim.AnimUtils;
import com.valdeza.view.BatteryHeaderView;
import com.valdeza.view.BatteryHeaderView$1;
import com.albeno.global.utils.PrefUtil;
import com.albeno.launcher.stats.ActionCounter;

final class BatterySaverActivity$15 implements BatteryHeaderView.Callback {
    final BatterySaverActivity activity;

    BatterySaverActivity$15(BatterySaverActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onTipsClosed() {
        // The preference is written on every call, even when the tips were already closed.
        PrefUtil.putBoolean(activity.getApplicationContext(), "sp_key_battery_header_tips_click", true);
        ActionCounter.record(activity.getApplicationContext(), 10470, 1);
        // 关闭动画
        BatteryHeaderView view = activity.headerView;
        // tipsClosed makes the slide-out run only once. The close button loses its listener so it
        // cannot trigger again.
        if (!view.tipsClosed) {
            view.tipsClosed = true;
            if (view.closeButton != null) {
                view.closeButton.setOnClickListener(null);
            }
            // Slides the tips up by the full header height, from 0 to −height.
            ObjectAnimator animator = AnimUtils.ofFloat(view.tipsLayout, BatteryHeaderView.TRANSLATION_Y,
                    new float[]{0.0f, -view.getHeight()});
            animator.addListener(new BatteryHeaderView$1(view));
            animator.start();
        }
    }
}
