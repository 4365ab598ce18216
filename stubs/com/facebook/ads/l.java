package com.facebook.ads;

/**
 * Stand-in for the ad SDK's interstitial listener (no network, no creative).
 */
public interface l {
    /** The interstitial was dismissed. */
    void z_();
}
