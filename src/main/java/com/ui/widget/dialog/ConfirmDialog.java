/*
 * Shows a confirm dialog whose title, message and button texts may each be left out, because a
 * null or empty text hides its view. One handler takes all clicks. The close X always dismisses
 * and then calls onClose. The two buttons dismiss only when no listener is set, and otherwise
 * leave closing to onConfirm or onCancel. The tip line is shown or hidden from showTip each time
 * the dialog starts.
 */
package com.ui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ui.lib.R;

/**
 * A confirm dialog: icon, title, message, a cancel and a confirm button, and a close "X".
 */
public class ConfirmDialog extends Dialog implements View.OnClickListener {

    /** Hidden until a caller shows it or sets an icon. */
    public ImageView iconView;
    /**
     * Read at click time; setListener and direct assignment have the same effect.
     */
    public ConfirmDialogListener listener;
    /** Shows the one-time warning line under the message (the first delete dialog). */
    public boolean showTip;

    private final TextView titleView;
    private final TextView messageView;
    private final TextView tipView;
    private final TextView negativeView;
    private final TextView positiveView;

    public ConfirmDialog(Context context) {
        // With all texts null, the title, message and both buttons start hidden; the setters show
        // them once given text.
        this(context, null, null, null, null);
    }

    public ConfirmDialog(Context context, CharSequence title, CharSequence message,
                         CharSequence negativeText, CharSequence positiveText) {
        super(context, R.style.dialog);
        setContentView(R.layout.dialog_confirm);
        iconView = findViewById(R.id.confirm_dialog_icon);
        titleView = findViewById(R.id.confirm_dialog_title);
        messageView = findViewById(R.id.confirm_dialog_message);
        tipView = findViewById(R.id.confirm_dialog_tip);
        negativeView = findViewById(R.id.confirm_dialog_negative);
        positiveView = findViewById(R.id.confirm_dialog_positive);
        negativeView.setOnClickListener(this);
        positiveView.setOnClickListener(this);
        // The close X has no field; its id is matched in onClick.
        findViewById(R.id.confirm_dialog_close).setOnClickListener(this);
        setText(titleView, title);
        setMessage(message);
        setNegativeText(negativeText);
        setPositiveText(positiveText);
    }

    public void setIcon(int drawableRes) {
        iconView.setImageResource(drawableRes);
        // Once an icon is set, it stays visible.
        iconView.setVisibility(View.VISIBLE);
    }

    public void setMessage(CharSequence message) {
        setText(messageView, message);
    }

    public void setNegativeText(CharSequence text) {
        setText(negativeView, text);
    }

    public void setPositiveText(CharSequence text) {
        setText(positiveView, text);
    }

    public void setListener(ConfirmDialogListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Applied on every start, so showTip must be changed before show() to take effect for that
        // showing.
        tipView.setVisibility(showTip ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The X dismisses first and reports after, so onClose runs with the dialog already
        // closing.
        if (id == R.id.confirm_dialog_close) {
            dismiss();
            if (listener != null) {
                listener.onClose();
            }
        } else if (listener == null) {
            dismiss();
        } else if (id == R.id.confirm_dialog_positive) {
            listener.onConfirm();
        } else {
            listener.onCancel();
        }
    }

    private static void setText(TextView view, CharSequence text) {
        view.setText(text);
        // TextUtils.isEmpty treats null and "" alike, so either hides the view.
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    /**
     * An abstract class rather than an interface, so onClose can have an empty default and only
     * confirm and cancel must be written.
     */
    public abstract static class ConfirmDialogListener {
        public abstract void onConfirm();

        public abstract void onCancel();

        public void onClose() {
        }
    }
}
