/*
 * Binds a fixed notification-clean card: the title, icon and "clean x" line all come from string
 * and drawable resources, not from the model. The model only provides the click listener, and a
 * click on the parent view logs a stats event and then passes the model to that listener.
 */
package com.selmevio.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selmevio.model.NotificationCleanModel;
import com.albeno.launcher.stats.report.StatsReporter;
import com.albeno.security.pro.selmevio.R;

import java.util.Locale;

public final class NotificationCleanHolder extends CleanCardHolder implements View.OnClickListener {

    private Context context;
    private ImageView iconView;
    private TextView titleText;
    private TextView moreTitleText;
    private NotificationCleanModel item;

    public NotificationCleanHolder(Context context, View rootView) {
        super(context, rootView);
        this.context = context;
        titleText = rootView.findViewById(R.id.id_deeply_clean_item_title);
        moreTitleText = rootView.findViewById(R.id.id_deeply_clean_item_more_title);
        iconView = rootView.findViewById(R.id.id_deeply_clean_item_icon);
        // The holder itself handles clicks on the card's parent view.
        rootView.findViewById(R.id.id_deeply_clean_item_parent).setOnClickListener(this);
    }

    @Override
    public final void bind(final Object data) {
        super.bind(data);
        if (data == null || !(data instanceof NotificationCleanModel)) {
            return;
        }
        // The listener is taken from the model before the null-context check, so clicks are still
        // forwarded even if no text is set.
        item = (NotificationCleanModel) data;
        listener = item.clickListener;
        if (context == null) {
            return;
        }
        if (titleText != null) {
            titleText.setText(R.string.string_notification_clean);
        }
        if (iconView != null) {
            iconView.setImageResource(R.drawable.ic_dc_nc_card);
        }
        if (moreTitleText != null && context != null) {
            // The "useless notification" string is placed into the string_clean_x format.
            moreTitleText.setText(String.format(Locale.US, context.getString(R.string.string_clean_x),
                    context.getString(R.string.string_useless_notification_single)));
        }
    }

    @Override
    public final void onClick(View view) {
        // With no listener set, the click is ignored and nothing is logged.
        if (listener != null) {
            StatsReporter.logEvent("Clean More", "Notification Cleaner", null, null, null);
            listener.onCardClick(item);
        }
    }

}
