package com.valdeza.activity;

import android.content.Intent;
import android.os.Bundle;

import com.albeno.av.R;
import com.albeno.security.pro.ui.CommonTransitionNewActivity;

final class BatterySaverActivity$9 implements Runnable {
    final BatterySaverActivity activity;

    BatterySaverActivity$9(BatterySaverActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Opens the result page with the "optimized" title and closes this page, which ends the
        // scan flow.
        Intent intent = new Intent(activity, CommonTransitionNewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("commontransition_bottomtitle_text", activity.getResources().getString(R.string.string_optimized));
        bundle.putString("commontransition_bottomcontent_text", "");
        intent.putExtra("RESULT_TYPE", 304);
        intent.putExtras(bundle);
        activity.startActivity(intent);
        // Finishing here is what leaves the page after scheduleResult.
        activity.finish();
    }
}
