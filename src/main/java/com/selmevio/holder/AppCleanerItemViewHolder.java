/*
 * Reuses the parent's WhatsApp card binding and click forwarding unchanged and adds no behaviour.
 */
package com.selmevio.holder;

import android.content.Context;
import android.view.View;

/** Card of an app cleaner; drawn as the WhatsApp cleaner card. */
public class AppCleanerItemViewHolder extends AppCleanerListViewHolder {
    public AppCleanerItemViewHolder(Context context, View view) {
        super(context, view);
    }
}
