/*
 * Opened through start with a package name and a size text. onCreate shows the app's label, a tip
 * with the size filled into a string resource, and the app icon loaded through Glide. A click
 * listener on the root view closes the screen.
 */
package com.selmevio.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.albeno.security.pro.selmevio.R;
import com.android.commonlib.glidemodel.GlideModel;
import com.android.commonlib.utils.PackageUtils;
import com.bumptech.glide.Glide;

/**
 * A see-through hint over the system App info page that AppResetFragment has just opened: it
 * names the app and the size to be freed, and tells the user to clear the app's storage there.
 * A tap anywhere or back closes it.
 */
public class AppResetGuideActivity extends Activity implements View.OnClickListener {
    /**
     * Extra keys shared by start and onCreate.
     */
    static final String EXTRA_PACKAGE = "package_name";
    static final String EXTRA_SIZE = "size_text";

    /**
     * Any exception from startActivity is swallowed, so a failed launch leaves the caller's screen
     * as it is.
     */
    public static void start(Activity activity, String packageName, String sizeText) {
        Intent intent = new Intent(activity, AppResetGuideActivity.class);
        intent.putExtra(EXTRA_PACKAGE, packageName);
        intent.putExtra(EXTRA_SIZE, sizeText);
        try {
            activity.startActivity(intent);
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_reset_guide);
        // The same package name feeds the label and the icon.
        String packageName = getIntent().getStringExtra(EXTRA_PACKAGE);
        ((TextView) findViewById(R.id.app_reset_guide_label)).setText(PackageUtils.getAppLabel(this, packageName));
        ((TextView) findViewById(R.id.app_reset_guide_tip)).setText(
                getString(R.string.app_reset_guide_tip, getIntent().getStringExtra(EXTRA_SIZE)));
        ImageView icon = findViewById(R.id.app_reset_guide_icon);
        // The icon is loaded through Glide with a GlideModel built from the package name, not from
        // a file.
        Glide.with(this).from(GlideModel.class).load(new GlideModel(packageName)).into(icon);
        // The listener sits on the root, so a tap on any part of the screen reaches onClick.
        findViewById(R.id.app_reset_guide_root).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Finishing shows again whatever screen lies beneath.
        finish();
    }
}
