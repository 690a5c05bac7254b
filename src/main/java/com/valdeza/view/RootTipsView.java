/*
 * A LinearLayout with the custom toast background and one TextView in opaque white, padded by 12
 * dp on every side.
 */
package com.valdeza.view;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.apusapps.turbocleaner.R;

/** The root-needed toast's view: one line of text on a dark box. */
public class RootTipsView extends LinearLayout {
    public TextView textView;

    public RootTipsView(Context context) {
        super(context);
        setBackgroundResource(R.drawable.shape_custom_toast);
        textView = new TextView(context);
        textView.setTextColor(0xFFFFFFFF);
        // Converts dp to pixels: at density 2.0 this gives 24 px, and casting truncates a fraction
        // such as 1.5 × 12 = 18.0.
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        addView(textView);
    }
}
