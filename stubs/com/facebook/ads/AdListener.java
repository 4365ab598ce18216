package com.facebook.ads;

/**
 * Stand-in for the ad SDK's banner listener (no network, no creative); it has no callbacks.
 */
public interface AdListener {
}
