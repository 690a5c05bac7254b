/*
 * A dialog in the dialog style that shows a fixed help layout; its OK button only dismisses it.
 */
package com.selmevio.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.albeno.security.pro.selmevio.R;

/**
 * Explains how the duplicate and image lists are ordered and which copy is kept.
 */
public class SortHelpDialog extends Dialog {

    public SortHelpDialog(Context context) {
        super(context, R.style.dialog);
        setContentView(R.layout.dialog_sort_help);
        findViewById(R.id.sort_help_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
