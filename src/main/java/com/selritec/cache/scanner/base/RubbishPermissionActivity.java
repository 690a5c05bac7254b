/*
 * Supplies the content of a permission guide screen for junk scanning: page title, image,
 * description, allow-button text and four permission rows, all through overrides of
 * CommonBasePermissionActivity. start opens it with the caller's extras. Once the base reports the
 * grant, onPermissionGranted forwards those same extras to RubbishScanActivity and closes this
 * screen. relaunch reopens the screen with the extras it was started with.
 */
package com.selritec.cache.scanner.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fantasy.core.FantasyCore;
import com.selritec.cache.R;
import com.ui.lib.permission.CommonBasePermissionActivity;
import com.ui.lib.permission.PermissionItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class RubbishPermissionActivity extends CommonBasePermissionActivity {

    private boolean bypassed;

    /**
     * A null activity makes this a no-op. Extras are copied only when given, so the scan screen
     * later receives the same flags, such as deep clean and source, that led here.
     */
    public static void start(Activity activity, Bundle extra) {
        if (activity != null) {
            Intent intent = new Intent(activity, RubbishPermissionActivity.class);
            if (extra != null) {
                intent.putExtras(extra);
            }
            activity.startActivity(intent);
        }
    }

    @Override
    protected final boolean canSkip() {
        return false;
    }

    @Override
    public final String getPageTitle() {
        return getString(R.string.junk_files);
    }

    @Override
    public final int getImageRes() {
        return R.drawable.rubbish_permission_image;
    }

    /**
     * The format's placeholder gets the same junk-files label used as the page title. Locale.US
     * fixes the number and format conventions, while the strings themselves stay localized.
     */
    @Override
    public final String getDescription() {
        String junkFiles = getString(R.string.junk_files);
        return String.format(Locale.US, getString(R.string.need_your_permissions_to_work), junkFiles);
    }

    @Override
    public final String getAllowText() {
        return String.format(Locale.US, getString(R.string.allow_access_to_do), getString(R.string.common_clean));
    }

    /**
     * Builds four rows in a fixed order: cache, ad, APK and more junk. A fresh builder is created
     * for each row so that no title or icon carries over from the previous one.
     */
    @Override
    public final List<PermissionItem> getPermissionItems() {
        List<PermissionItem> list = new ArrayList<>();
        PermissionItem.PermissionItemBuilder builder = new PermissionItem.PermissionItemBuilder();
        builder.title = getString(R.string.junk_cache);
        builder.iconRes = R.drawable.ic_permission_cachejunk;
        list.add(builder.build());
        builder = new PermissionItem.PermissionItemBuilder();
        builder.title = getString(R.string.junk_ad);
        builder.iconRes = R.drawable.ic_permission_adjunk;
        list.add(builder.build());
        builder = new PermissionItem.PermissionItemBuilder();
        builder.title = getString(R.string.junk_apk);
        builder.iconRes = R.drawable.ic_permission_obsapk;
        list.add(builder.build());
        builder = new PermissionItem.PermissionItemBuilder();
        builder.title = getString(R.string.junk_more);
        builder.iconRes = R.drawable.ic_permission_cleanmore;
        list.add(builder.build());
        return list;
    }

    /**
     * A nonzero FantasyCore status creates the screen and closes it at once, so no guide is shown.
     * super.onCreate still runs first, because an Activity must call it even when it finishes
     * immediately.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (FantasyCore.getStatus() != 0) {
            bypassed = true;
            super.onCreate(savedInstanceState);
            super.finish();
        } else {
            super.onCreate(savedInstanceState);
        }
    }

    /**
     * Hands the original extras on to the scan screen and finishes this one, so going back does
     * not return to the guide.
     */
    @Override
    public final void onPermissionGranted() {
        Intent intent = new Intent(this, RubbishScanActivity.class);
        if (getIntent().getExtras() != null) {
            intent.putExtras(getIntent().getExtras());
        }
        startActivity(intent);
        finish();
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP clears any activities above an existing instance of this screen and
     * brings that instance forward, instead of stacking a second copy.
     */
    @Override
    protected final void relaunch() {
        Intent intent = new Intent(this, RubbishPermissionActivity.class);
        if (getIntent().getExtras() != null) {
            intent.putExtras(getIntent().getExtras());
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
}
