/*
 * Stand-in for the ad SDK's native ad event listener (org.saturn.stark.openapi). No ad is ever
 * shown, so nothing calls it.
 */
package org.saturn.stark.openapi;

public interface NativeEventListener {

    void onAdImpressed();

    void onAdClicked();
}
