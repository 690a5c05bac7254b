/*
 * Fills the shared confirm layout with the SD-card texts and sends all three buttons through one
 * click handler.
 */
package com.selmevio.common;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.albeno.security.pro.selmevio.R;

/**
 * Explains the SD-card access step before the folder picker opens: allow goes on, cancel and
 * close give up.
 */
public class PermissionDialog extends Dialog implements View.OnClickListener {

    public Listener listener;

    public PermissionDialog(Context context) {
        super(context, R.style.dialog);
        // The layout must be set before the findViewById calls below, or they would find no views.
        setContentView(R.layout.dialog_confirm);
        ((TextView) findViewById(R.id.confirm_dialog_title)).setText(R.string.sd_permission_dialog_title);
        ((TextView) findViewById(R.id.confirm_dialog_message)).setText(R.string.sd_permission_dialog_desc);
        TextView negativeView = findViewById(R.id.confirm_dialog_negative);
        negativeView.setText(R.string.wa_clean_dialog_cancel_text);
        negativeView.setOnClickListener(this);
        TextView positiveView = findViewById(R.id.confirm_dialog_positive);
        positiveView.setText(R.string.sd_permission_dialog_allow);
        positiveView.setOnClickListener(this);
        findViewById(R.id.confirm_dialog_close).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // With no listener, every button only closes the dialog; with one, onClick never
        // dismisses, so the dialog stays open while the listener acts.
        if (listener == null) {
            dismiss();
        } else if (v.getId() == R.id.confirm_dialog_positive) {
            listener.onGranted();
        } else {
            listener.onDenied();
        }
    }

    public interface Listener {
        void onGranted();

        void onDenied();
    }
}
