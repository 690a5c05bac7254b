/*
 * Shows the home screen's feature buttons. onCreate sets this activity as the click listener of
 * each id in ENTRIES, and onClick maps the clicked id to the page it opens. Most entries start
 * their activity directly, the battery saver and app lock use their own start helpers, and the
 * file manager gets storage paths as extras.
 */
package com.albeno.security.pro.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.albeno.security.pro.R;
import com.sellelia.aar.applock.activity.AppLockIntroActivity;
import com.selmevio.activity.AppManagerActivity;
import com.selmevio.activity.FileManagerActivity;
import com.selmevio.activity.SelmeVioActivity;
import com.selritec.cache.scanner.base.RubbishScanActivity;
import com.selritec.scan.target.ScanTargetProvider;
import com.valdeza.activity.BatterySaverActivity;

/**
 * The app's home screen and launcher entry: one button per feature, each opening it.
 */
public class HomeActivity extends Activity implements View.OnClickListener {
    /**
     * Every id here must exist in activity_home, since findViewById's result is used without a
     * null check.
     */
    private static final int[] ENTRIES = {R.id.home_card_screen, R.id.home_junk_scan, R.id.home_app_manager,
            R.id.home_battery_saver, R.id.home_app_lock, R.id.home_file_manager};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        for (int id : ENTRIES) {
            findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.home_card_screen) {
            startActivity(new Intent(this, SelmeVioActivity.class));
        } else if (id == R.id.home_junk_scan) {
            startActivity(new Intent(this, RubbishScanActivity.class));
        } else if (id == R.id.home_app_manager) {
            startActivity(new Intent(this, AppManagerActivity.class));
        } else if (id == R.id.home_battery_saver) {
            BatterySaverActivity.start(this, "home");
        } else if (id == R.id.home_app_lock) {
            AppLockIntroActivity.start(this);
        } else if (id == R.id.home_file_manager) {
            Intent intent = new Intent(this, FileManagerActivity.class);
            for (ScanTargetProvider.ScanTarget target : ScanTargetProvider.getTargets(this)) {
                // A target of type 1 fills phone_root_path; any other type fills phone_sdcard_path
                // and sets is_have_sdcard, so with several such targets the last one's path wins.
                if (target.type == 1) {
                    intent.putExtra("phone_root_path", target.path);
                } else {
                    intent.putExtra("phone_sdcard_path", target.path);
                    intent.putExtra("is_have_sdcard", true);
                }
            }
            // Always false here, whatever targets were found.
            intent.putExtra("is_sdcard_click", false);
            startActivity(intent);
        }
    }
}
