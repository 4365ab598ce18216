package com.facebook.ads;

import android.content.Context;

import java.util.EnumSet;

/**
 * Stand-in for the ad SDK's interstitial (no network, no creative): loading marks it loaded,
 * showing reports it dismissed at once, destroying unloads it.
 */
public class InterstitialAd {
    /** Loaded. */
    public boolean a;
    public l b_3;

    public InterstitialAd(Context context, String placementId) {
    }

    public void loadAd(EnumSet<CacheFlag> flags) {
        a = true;
    }

    /** Show. */
    public void b() {
        b_3.z_();
    }

    /** Destroy. */
    public void a() {
        a = false;
    }
}
