/*
 * Stand-in for the ad library's load callback (com.lib.ads). There is never an ad: a request
 * starts and ends without one (onRequestResult(false)).
 */
package com.lib.ads;

public interface AdCallback {

    void onRequestStart();

    void onRequestResult(boolean success);
}
