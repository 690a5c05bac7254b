/*
 * A concrete card holder that adds nothing to CleanCardHolder, built from a context and its root
 * view.
 */
package com.selmevio.holder;

import android.content.Context;
import android.view.View;

public final class BasicItemHolder extends CleanCardHolder {
    public BasicItemHolder(Context context, View rootView) {
        super(context, rootView);
    }
}
