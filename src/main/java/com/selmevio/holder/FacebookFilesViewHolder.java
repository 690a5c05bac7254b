/*
 * Binds a FacebookFilesItem to a fixed card. The title puts the word Facebook into the
 * string_n_files template and the icon is a fixed drawable, so only the click listener comes from
 * the item. A tap on the card's parent view passes the bound item to that listener.
 */
package com.selmevio.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selmevio.model.FacebookFilesItem;
import com.albeno.security.pro.selmevio.R;

import java.util.Locale;

public final class FacebookFilesViewHolder extends CleanCardHolder implements View.OnClickListener {
    private FacebookFilesItem item;
    private ImageView iconView;
    private Context context;
    private TextView titleView;

    public FacebookFilesViewHolder(Context context, View view) {
        super(context, view);
        this.context = context;
        this.titleView = view.findViewById(R.id.id_deeply_clean_item_title);
        this.iconView = view.findViewById(R.id.id_deeply_clean_item_icon);
        view.findViewById(R.id.id_deeply_clean_item_parent).setOnClickListener(this);
    }

    @Override
    public final void bind(Object data) {
        super.bind(data);
        if (data != null && (data instanceof FacebookFilesItem)) {
            this.item = (FacebookFilesItem) data;
            // Taken from each bound item, so clicks report to the most recent one.
            this.listener = this.item.clickListener;
            if (this.context != null) {
                if (this.titleView != null) {
                    this.titleView.setText(String.format(Locale.US, this.context.getResources().getString(R.string.string_n_files), new Object[]{"Facebook"}));
                }
                if (this.iconView != null) {
                    this.iconView.setImageResource(R.drawable.clean_more_facebook_files);
                }
            }
        }
    }

    @Override
    public final void onClick(View v) {
        // Clicks arriving before any listener is set do nothing.
        if (this.listener != null) {
            this.listener.onCardClick(this.item);
        }
    }


}
