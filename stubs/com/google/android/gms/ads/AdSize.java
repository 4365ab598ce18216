package com.google.android.gms.ads;

/**
 * Stand-in for the ad SDK's banner sizes (no network, no creative).
 */
public class AdSize {
    public static final AdSize LARGE_BANNER = new AdSize();
    public static final AdSize SMART_BANNER = new AdSize();
}
