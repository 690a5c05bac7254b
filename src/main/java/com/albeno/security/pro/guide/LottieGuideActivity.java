/*
 * Plays a looping Lottie animation from sd_card_guide.json and finishes when the root view is
 * tapped; start launches it through the common PackageUtils helper.
 */
package com.albeno.security.pro.guide;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.airbnb.lottie.LottieAnimationView;
import com.albeno.security.pro.R;
import com.android.commonlib.utils.PackageUtils;

/**
 * A translucent how-to shown over the folder picker: pick the SD card's root folder. A tap closes
 * it.
 */
public class LottieGuideActivity extends Activity {

    public static void start(Context context) {
        PackageUtils.startActivity(context, new Intent(context, LottieGuideActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lottie_guide);
        LottieAnimationView animation = findViewById(R.id.lottie_guide_anim);
        // The animation is loaded from the app's assets by this file name.
        animation.setAnimation("sd_card_guide.json");
        // loop(true) repeats the animation until the activity finishes.
        animation.loop(true);
        animation.playAnimation();
        findViewById(R.id.lottie_guide_root).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
