package com.facebook.ads;

/**
 * Stand-in for the ad SDK's interstitial listener (no network, no creative).
 */
public interface InterstitialAdListener {
    /** The interstitial was dismissed. */
    void onInterstitialDismissed(Ad ad);
}
