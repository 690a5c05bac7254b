/*
 * Builds a dialog from a shared layout and forwards its three controls to one Listener: OK goes to
 * onConfirm, Cancel to onSkip and the close X to onDismiss. No control closes the dialog itself,
 * so the listener must dismiss it. Texts and icon are set through setters after construction, and
 * setAlternate swaps Cancel for the X.
 */
package com.ui.lib.customview;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ui.lib.R;

/**
 * A dialog with an icon, a title, a text, a tip line and OK / Cancel; the alternate form has no
 * Cancel but a close X.
 */
public class CommonDialog extends Dialog {

    public interface Listener {
        void onConfirm();

        void onSkip();

        void onDismiss();
    }

    /**
     * Read at click time, so it may be set or replaced after construction; while it is null, taps
     * do nothing.
     */
    public Listener listener;
    public ImageView closeButton;
    public TextView tipsText;
    public ImageView tipsIcon;
    public View cancelButton;
    private final ImageView iconView;
    private final TextView titleView;
    private final TextView descView;
    private final TextView okButton;

    public CommonDialog(Context context) {
        super(context, R.style.dialog);
        setContentView(R.layout.dialog_common);
        iconView = findViewById(R.id.common_dialog_icon);
        titleView = findViewById(R.id.common_dialog_title);
        descView = findViewById(R.id.common_dialog_desc);
        okButton = findViewById(R.id.common_dialog_ok);
        closeButton = findViewById(R.id.common_dialog_close);
        tipsText = findViewById(R.id.common_dialog_tips_text);
        tipsIcon = findViewById(R.id.common_dialog_tips_icon);
        cancelButton = findViewById(R.id.common_dialog_cancel);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onConfirm();
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSkip();
                }
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Only the X calls this; closing the dialog any other way, such as with the
                    // back key, does not.
                    listener.onDismiss();
                }
            }
        });
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    /**
     * The cancel view is kept as a plain View, so this relies on the layout's cancel control being
     * a TextView.
     */
    public void setCancelText(String text) {
        ((TextView) cancelButton).setText(text);
    }

    public void setOkText(String text) {
        okButton.setText(text);
    }

    public void setIcon(int res) {
        iconView.setImageResource(res);
    }

    public void setDesc(String desc) {
        descView.setText(desc);
    }

    /** The form without Cancel, closed by the X only. */
    public void setAlternate(boolean alternate) {
        cancelButton.setVisibility(alternate ? View.GONE : View.VISIBLE);
        closeButton.setVisibility(alternate ? View.VISIBLE : View.GONE);
        // In the alternate form the back key and a touch outside no longer close the dialog, so
        // the X is the only way out. The plain form makes it cancelable again.
        setCancelable(!alternate);
    }
}
