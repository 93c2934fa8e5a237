/*
 * Ignores its Context and offers no ad unit id, listener or loadAd, unlike the real class.
 */
package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for Google Mobile Ads' InterstitialAd (the ad service is not rebuilt here): nothing
 * ever loads, so isLoaded() is false and show() does nothing.
 */
public final class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
