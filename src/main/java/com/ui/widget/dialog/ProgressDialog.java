/*
 * Shows a bar with a count and a " / max" label, and reports start, cancel and each progress value
 * to one Listener. The caller sets the max, then drives the bar with updateProgress and the count
 * label separately with setCountText; reset puts both back to 0.
 */
package com.ui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.albeno.security.pro.selmevio.R;

/**
 * Progress of a delete: "count / max" with a bar and a cancel button.
 */
public class ProgressDialog extends Dialog {

    public interface Listener {
        void onProgressStart();

        void onProgressCancel();

        void onProgressUpdate(long value);
    }

    private final ProgressBar progressBar;
    private final TextView countView;
    private final TextView maxView;
    private Listener listener;

    public ProgressDialog(Context context) {
        super(context, R.style.dialog);
        setContentView(R.layout.dialog_progress);
        progressBar = findViewById(R.id.progress_dialog_bar);
        countView = findViewById(R.id.progress_dialog_count);
        maxView = findViewById(R.id.progress_dialog_max);
        // The cancel button only reports to the listener and does not dismiss.
        findViewById(R.id.progress_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onProgressCancel();
                }
            }
        });
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (listener != null) {
            // Called on every start of the dialog, so the listener must be set before show() to
            // hear it.
            listener.onProgressStart();
        }
    }

    public void initProgress() {
        reset();
    }

    public void reset() {
        progressBar.setProgress(0);
        countView.setText("0");
    }

    public void setMax(int max) {
        progressBar.setMax(max);
    }

    public void updateProgress(int value, boolean animate) {
        // The bar does not go past its max, so larger values show a full bar. The count label is
        // not changed here; setCountText sets it.
        progressBar.setProgress(value);
        if (listener != null) {
            listener.onProgressUpdate(value);
        }
    }

    public void setCountText(String text) {
        countView.setText(text);
    }

    /** The total, shown after the count. */
    public void setMessage(String message) {
        // For "12" the label reads " / 12", shown after the count.
        maxView.setText(" / " + message);
    }
}
