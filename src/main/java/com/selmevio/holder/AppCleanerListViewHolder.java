/*
 * Binds a fixed card whose text ignores the data, and forwards taps on the whole card to the card
 * click listener.
 */
package com.selmevio.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.albeno.security.pro.selmevio.R;

import java.util.Locale;

/**
 * Card that opens the cleaner of the WhatsApp app's files: a fixed title and icon.
 */
public class AppCleanerListViewHolder extends CleanCardHolder implements View.OnClickListener {
    private final Context context;
    private final TextView titleView;
    private final ImageView iconView;

    public AppCleanerListViewHolder(Context context, View view) {
        super(context, view);
        this.context = context;
        titleView = view.findViewById(R.id.id_deeply_clean_item_title);
        iconView = view.findViewById(R.id.id_deeply_clean_item_icon);
        view.findViewById(R.id.id_deeply_clean_item_parent).setOnClickListener(this);
    }

    @Override
    public void bind(Object data) {
        super.bind(data);
        // The data reaches only the superclass; the title always formats string_n_files with the
        // literal app name under Locale.US.
        titleView.setText(String.format(Locale.US, context.getString(R.string.string_n_files), "WhatsApp"));
        iconView.setImageResource(R.drawable.clean_more_whatsapp_files);
    }

    @Override
    public void onClick(View v) {
        // Taps that come before a listener is set are dropped, and the listener receives the
        // superclass's dataModel.
        if (listener != null) {
            listener.onCardClick(dataModel);
        }
    }
}
