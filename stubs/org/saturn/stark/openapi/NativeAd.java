/*
 * Stand-in for the ad SDK's native ad (org.saturn.stark.openapi). The real SDK is not served and
 * no ad service is rebuilt: the app's ad manager never hands out an instance, so the no-ad paths
 * run. The members are the ones the ad holders call.
 */
package org.saturn.stark.openapi;

import android.view.View;

public class NativeAd {

    /** The texts and image addresses of the ad. */
    public Content content = new Content();

    private NativeEventListener eventListener;
    private NativeViewBinder binder;

    public void setEventListener(NativeEventListener listener) {
        eventListener = listener;
    }

    /** Binds the ad to the views the binder names. */
    public void prepare(NativeViewBinder viewBinder) {
        binder = viewBinder;
    }

    /** Detaches the ad from the view it was prepared on. */
    public void clear(View mainView) {
        if (binder != null && binder.mainView == mainView) {
            binder = null;
        }
    }

    public static class Content {
        public String imageUrl;
        public String title;
        public String text;
        public String description;
        public String primaryText;
        public String iconUrl;
        public String callToAction;
    }
}
