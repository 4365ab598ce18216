package com.facebook.ads;

/**
 * Stand-in for the ad SDK's cache flags (no network, no creative).
 */
public enum CacheFlag {
    VIDEO
}
