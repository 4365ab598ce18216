package com.facebook.ads;

import android.content.Context;

import java.util.EnumSet;

/**
 * Stand-in for the ad SDK's interstitial (no network, no creative): loading marks it loaded,
 * showing reports it dismissed at once, destroying unloads it.
 */
public class InterstitialAd implements Ad {
    private boolean loaded;
    private InterstitialAdListener listener;

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(EnumSet<CacheFlag> flags) {
        loaded = true;
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public void show() {
        listener.onInterstitialDismissed(this);
    }

    public void destroy() {
        loaded = false;
    }
}
