/*
 * An indeterminate ProgressBar is the dialog's whole content; title and cancel behaviour keep the
 * Dialog defaults.
 */
package com.albeno.security.pro.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

/** A spinner while something loads. */
public class LoadingDialog extends Dialog {
    public LoadingDialog(Context context) {
        super(context);
        setContentView(new ProgressBar(context));
    }
}
