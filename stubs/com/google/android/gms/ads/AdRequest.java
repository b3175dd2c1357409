/*
 * Stand-in for the Google Mobile Ads request: it carries nothing, as the ad service is not rebuilt.
 */
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
