/*
 * Stand-in for the Google Mobile Ads listener: AdView calls onAdLoaded when an ad loads.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }
}
