/*
 * Runs a storage permission page whose texts, picture and list rows come from abstract methods.
 * onCreate builds the page. Allow goes to requestStorage, which calls onPermissionGranted at once
 * when access is held; otherwise it sets the shared PermissionHelper's permissions and callback
 * before asking. A denial that can no longer be asked about opens the app's Settings page, and on
 * return the page either calls onPermissionGranted or opens itself again. Every other button
 * closes the page.
 */
package com.ui.lib.permission;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ui.lib.R;

import org.obleren.permission.PermissionCallback;
import org.obleren.permission.PermissionHelper;

import java.util.List;

/**
 * A page that explains why storage access is needed and asks for it: title, picture,
 * description, the list of what the access allows, an "allow" button and an optional skip.
 * Subclasses give the texts and say what happens once access is granted.
 */
public abstract class CommonBasePermissionActivity extends Activity implements View.OnClickListener {

    /**
     * Request code that marks the return from the Settings page in onActivityResult.
     */
    private static final int REQUEST_APP_SETTINGS = 160;

    /**
     * The skip button is shown only when a subclass returns true.
     */
    protected boolean canSkip() {
        return false;
    }

    public abstract String getPageTitle();

    public abstract int getImageRes();

    public abstract String getDescription();

    public abstract String getAllowText();

    public abstract List<PermissionItem> getPermissionItems();

    public abstract void onPermissionGranted();

    /** Opens this page again, after the user came back from the app's Settings page. */
    protected void relaunch() {
        Intent intent = new Intent(this, getClass());
        // Carries the extras over, so the new page gets the same input as this one.
        if (getIntent().getExtras() != null) {
            intent.putExtras(getIntent().getExtras());
        }
        // With CLEAR_TOP and the standard launch mode, an instance already in the task is finished
        // and created anew rather than stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_permission);
        ((TextView) findViewById(R.id.common_permission_title)).setText(getPageTitle());
        ((ImageView) findViewById(R.id.common_permission_image)).setImageResource(getImageRes());
        ((TextView) findViewById(R.id.common_permission_desc)).setText(getDescription());
        TextView allowButton = findViewById(R.id.common_permission_allow);
        allowButton.setText(getAllowText());
        allowButton.setOnClickListener(this);
        findViewById(R.id.common_permission_back).setOnClickListener(this);
        View skipButton = findViewById(R.id.common_permission_skip);
        skipButton.setVisibility(canSkip() ? View.VISIBLE : View.GONE);
        skipButton.setOnClickListener(this);

        LinearLayout itemsLayout = findViewById(R.id.common_permission_items);
        List<PermissionItem> items = getPermissionItems();
        // A null list leaves the rows area empty.
        if (items != null) {
            LayoutInflater inflater = LayoutInflater.from(this);
            for (PermissionItem item : items) {
                // Inflating against the parent without attaching lets the row take its layout
                // parameters from the list layout before it is added.
                View row = inflater.inflate(R.layout.item_common_permission, itemsLayout, false);
                ((ImageView) row.findViewById(R.id.common_permission_item_icon)).setImageResource(item.iconRes);
                ((TextView) row.findViewById(R.id.common_permission_item_title)).setText(item.title);
                itemsLayout.addView(row);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.common_permission_allow) {
            requestStorage();
        } else {
            finish();
        }
    }

    private void requestStorage() {
        PermissionHelper helper = PermissionHelper.getInstance(this);
        // Already granted: the subclass is told at once and no request is made.
        if (helper.hasPermissions(PermissionConstants.STORAGE)) {
            onPermissionGranted();
            return;
        }
        // The helper is shared, so its permissions and callback are set right before each request,
        // and the last caller's callback is the one that runs.
        helper.permissions = PermissionConstants.STORAGE;
        helper.callback = new PermissionCallback() {
            @Override
            public void onGranted(String[] permissions) {
                // Checks again after the grant, so onPermissionGranted only runs when the helper
                // reports the storage set as held.
                if (PermissionHelper.getInstance(CommonBasePermissionActivity.this)
                        .hasPermissions(PermissionConstants.STORAGE)) {
                    onPermissionGranted();
                }
            }

            @Override
            public void onRationale(String[] permissions) {
                // Denied this time only: the page stays, and the button asks again.
            }

            @Override
            public void onDenied(String[] permissions) {
                // Denied for good: only the Settings page can grant it now.
                openAppSettings();
            }
        };
        helper.requestPermission();
    }

    private void openAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", getPackageName(), null));
        try {
            // Started for a result, so onActivityResult sees the return from Settings.
            startActivityForResult(intent, REQUEST_APP_SETTINGS);
        } catch (Exception e) {
            // No Settings page on this device: the page stays.
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not looked at; the permission check alone decides.
        if (requestCode == REQUEST_APP_SETTINGS) {
            if (PermissionHelper.getInstance(this).hasPermissions(PermissionConstants.STORAGE)) {
                onPermissionGranted();
            } else {
                // Still not granted: the page is opened again with the same extras.
                relaunch();
            }
        }
    }
}
