package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the ad SDK's interstitial (no network, no creative): loading marks it loaded and
 * showing uses it up.
 */
public class InterstitialAd {
    public final State a = new State();

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String id) {
    }

    public void loadAd(AdRequest request) {
        a.loaded = true;
    }

    /** Load state; a() loaded, b() loading, d() show. */
    public static class State {
        boolean loaded;

        public boolean a() {
            return loaded;
        }

        public boolean b() {
            return false;
        }

        public void d() {
            loaded = false;
        }
    }
}
