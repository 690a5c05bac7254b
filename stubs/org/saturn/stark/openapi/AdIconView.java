/*
 * Stand-in for the ad SDK's icon view (org.saturn.stark.openapi), which shows an ad's icon. Here
 * a plain ImageView, so the ad layouts inflate.
 */
package org.saturn.stark.openapi;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class AdIconView extends ImageView {

    public AdIconView(Context context) {
        super(context);
    }

    public AdIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
