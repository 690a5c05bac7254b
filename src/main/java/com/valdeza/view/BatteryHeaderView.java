/*
 * Inflates its layout into itself and keeps the child views in public fields for the page to fill.
 * A stored preference, read at construction, tells whether the tips were closed before; if so the
 * strip is hidden and setCallback wires no close button. To hide the strip, the page runs an
 * animation with TipsHideListener, which sets the strip GONE when the animation ends.
 */
package com.valdeza.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.albeno.global.utils.PrefUtil;
import com.apusapps.turbocleaner.R;

/**
 * Head of the battery page: the battery's state, the time left, advice and an icon, over a strip
 * of tips that the user may close for good.
 */
public class BatteryHeaderView extends FrameLayout {

    public interface Callback {
        void onTipsClosed();
    }

    /** The state the page last showed (0-5, see BatterySaverActivity). */
    public int state;
    public TextView titleView;
    public TextView timeView;
    public TextView descView;
    public ImageView iconView;
    public boolean tipsClosed;
    public View closeButton;
    public View tipsLayout;

    public BatteryHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Passing this as the root attaches the layout here, so the findViewById calls below find
        // its views.
        inflate(context, R.layout.layout_battery_header, this);
        titleView = findViewById(R.id.battery_header_title);
        timeView = findViewById(R.id.battery_header_time);
        descView = findViewById(R.id.battery_header_desc);
        iconView = findViewById(R.id.battery_header_icon);
        tipsLayout = findViewById(R.id.battery_header_tips);
        closeButton = findViewById(R.id.battery_header_tips_close);
        // Defaults to false, so the tips show until the preference is true; nothing in this class
        // writes it.
        if (PrefUtil.getBoolean(context, "sp_key_battery_header_tips_click", false)) {
            tipsClosed = true;
            tipsLayout.setVisibility(GONE);
        }
    }

    /**
     * Wires the button only while the tips are open; the click just calls the callback and does
     * not hide the strip, and callback must not be null by then.
     */
    public void setCallback(final Callback callback) {
        if (!tipsClosed) {
            closeButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.onTipsClosed();
                }
            });
        }
    }

    /** Hides the tips once they have slid out. */
    public static class TipsHideListener extends AnimatorListenerAdapter {
        private final BatteryHeaderView view;

        public TipsHideListener(BatteryHeaderView view) {
            this.view = view;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // GONE also frees the strip's space. onAnimationEnd runs after a cancel too, so a
            // cancelled slide still hides it.
            view.tipsLayout.setVisibility(GONE);
        }
    }
}
