package com.facebook.ads;

/**
 * Stand-in for the ad SDK's ad type (no network, no creative).
 */
public interface Ad {
}
