/*
 * Builds a styled TextView for each message and shows it as the custom view of a new Toast, with a
 * duration that is fixed when the object is made.
 */
package com.ui.lib.customview;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.android.commonlib.utils.DensityUtils;
import com.android.commonlib.utils.ToastUtils;
import com.ui.lib.R;

/**
 * A toast with the app's own look: white text on a dark rounded box near the bottom.
 */
public class CustomToast {

    private final Context context;
    private final int duration;

    public CustomToast(Context context, int duration) {
        // Only the application context is kept, so a toast made from an activity does not hold on
        // to that activity.
        this.context = context.getApplicationContext();
        this.duration = duration;
    }

    public void show(int stringRes) {
        show(context.getString(stringRes));
    }

    public void show(String text) {
        TextView textView = new TextView(context);
        int padding = DensityUtils.dp2px(context, 12);
        // 12 dp at top and bottom and twice that, 24 dp, on the sides.
        textView.setPadding(padding * 2, padding, padding * 2, padding);
        textView.setBackgroundResource(R.drawable.shape_custom_toast);
        textView.setTextColor(0xFFFFFFFF);
        // The plain float overload takes scaled pixels, so this is 14 sp.
        textView.setTextSize(14);
        textView.setGravity(Gravity.CENTER);
        textView.setText(text);
        Toast toast = new Toast(context);
        toast.setView(textView);
        toast.setDuration(duration);
        // Every call makes a new Toast and only hands it to ToastUtils.
        ToastUtils.show(toast);
    }
}
