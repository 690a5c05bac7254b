/*
 * Shows a checked or unchecked image for a list row. It stores no checked state, so the caller
 * keeps that state and calls setChecked on each change.
 */
package com.ui.lib.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ui.lib.R;

/** A check mark image; the row it sits in toggles it, so it takes no clicks itself. */
public class CommonCheckBox extends ImageView {

    public CommonCheckBox(Context context) {
        this(context, null);
    }

    public CommonCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Not clickable, so this view does not take taps and they reach the row's own handling.
        setClickable(false);
        setChecked(false);
    }

    public void setChecked(boolean checked) {
        setImageResource(checked ? R.drawable.rubblish_list_item_selected : R.drawable.ic_appmanager_unselected);
    }
}
