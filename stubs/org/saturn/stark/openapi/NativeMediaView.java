/*
 * Stand-in for the ad SDK's media view (org.saturn.stark.openapi), the frame an ad's main image
 * or video is shown in. Here a plain FrameLayout, so the ad layouts inflate.
 */
package org.saturn.stark.openapi;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class NativeMediaView extends FrameLayout {

    public NativeMediaView(Context context) {
        super(context);
    }

    public NativeMediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
