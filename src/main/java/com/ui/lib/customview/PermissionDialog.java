/*
 * Reuses the shared dialog layout with the icon, close X and tips row hidden. It fills the title
 * and description from the feature name and routes Allow to onConfirm and Cancel to onCancel of a
 * DialogCallbacks.Listener.
 */
package com.ui.lib.customview;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ui.lib.R;
import com.ui.lib.dialog.DialogCallbacks;

/**
 * Tells the user that a feature needs the floating-window permission, with Allow and Cancel.
 */
public class PermissionDialog extends Dialog {

    /**
     * Read at click time. Neither button closes the dialog, so the listener must dismiss it; while
     * it is null, taps do nothing.
     */
    public DialogCallbacks.Listener listener;

    public PermissionDialog(Context context, String featureName) {
        super(context, R.style.dialog);
        setContentView(R.layout.dialog_common);
        findViewById(R.id.common_dialog_icon).setVisibility(View.GONE);
        findViewById(R.id.common_dialog_close).setVisibility(View.GONE);
        // The description string takes the feature name as its format argument, so the name
        // appears in both title and text.
        findViewById(R.id.common_dialog_tips).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.common_dialog_title)).setText(featureName);
        ((TextView) findViewById(R.id.common_dialog_desc)).setText(
                context.getString(R.string.overlay_permission_dialog_desc, featureName));
        TextView ok = findViewById(R.id.common_dialog_ok);
        ok.setText(R.string.sd_permission_dialog_allow);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onConfirm();
                }
            }
        });
        TextView cancel = findViewById(R.id.common_dialog_cancel);
        cancel.setText(R.string.wa_clean_dialog_cancel_text);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
    }
}
