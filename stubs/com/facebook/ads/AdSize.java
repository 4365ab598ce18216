package com.facebook.ads;

/**
 * Stand-in for the ad SDK's banner sizes (no network, no creative).
 */
public class AdSize {
    public static final AdSize BANNER_HEIGHT_50 = new AdSize();
}
