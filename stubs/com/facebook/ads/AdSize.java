package com.facebook.ads;

/**
 * Stand-in for the ad SDK's banner sizes (no network, no creative).
 */
public class AdSize {
    public static final AdSize c = new AdSize();
}
