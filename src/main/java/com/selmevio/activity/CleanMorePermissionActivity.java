/*
 * Fills the page of CommonBasePermissionActivity: the title, the image, the description, the
 * button text and four permission rows all come from these overrides. The extras given to start
 * ride on this activity's intent until onPermissionGranted copies them onto the intent for
 * SelmeVioActivity. Once it has started that screen it finishes itself.
 */
package com.selmevio.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.albeno.security.pro.selmevio.R;
import com.ui.lib.permission.CommonBasePermissionActivity;
import com.ui.lib.permission.PermissionItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Asks for storage access before the clean-more screen can scan; once granted it opens that
 * screen with the extras it was given. It cannot be skipped.
 */
public class CleanMorePermissionActivity extends CommonBasePermissionActivity {

    /**
     * A null extras bundle is allowed and simply not attached.
     */
    public static void start(Activity activity, Bundle extras) {
        Intent intent = new Intent(activity, CleanMorePermissionActivity.class);
        if (extras != null) {
            intent.putExtras(extras);
        }
        activity.startActivity(intent);
    }

    @Override
    public String getPageTitle() {
        return getString(R.string.string_free_up_more_storage);
    }

    @Override
    public int getImageRes() {
        return R.drawable.ic_dialog_big_files;
    }

    @Override
    public String getDescription() {
        // The description string is a format filled with the page title; Locale.US keeps the
        // formatting the same on every device locale.
        return String.format(Locale.US, getString(R.string.need_your_permissions_to_work), getPageTitle());
    }

    @Override
    public String getAllowText() {
        return getString(R.string.clean_more_permission_allow);
    }

    @Override
    public List<PermissionItem> getPermissionItems() {
        // Four rows, one for each kind of file the clean-more screen scans, listed in this order.
        List<PermissionItem> items = new ArrayList<>();
        items.add(item(R.string.large_files_card_title, R.drawable.ic_dialog_big_files));
        items.add(item(R.string.string_duplicate_files, R.drawable.ic_dc_file_photo));
        items.add(item(R.string.string_my_video, R.drawable.ic_dc_file_video));
        items.add(item(R.string.string_my_audio, R.drawable.ic_dc_file_audios));
        return items;
    }

    /**
     * Turns a string resource and a drawable into one PermissionItem through its builder.
     */
    private PermissionItem item(int title, int icon) {
        PermissionItem.PermissionItemBuilder builder = new PermissionItem.PermissionItemBuilder();
        builder.title = getString(title);
        builder.iconRes = icon;
        return builder.build();
    }

    @Override
    public void onPermissionGranted() {
        // The extras are copied so that SelmeVioActivity gets exactly what the caller passed to
        // start.
        Intent intent = new Intent(this, SelmeVioActivity.class);
        if (getIntent().getExtras() != null) {
            intent.putExtras(getIntent().getExtras());
        }
        startActivity(intent);
        // Finishing here means back from SelmeVioActivity does not land on the permission page
        // again.
        finish();
    }
}
