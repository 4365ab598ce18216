package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for the ad SDK's banner (no network, no creative): an empty view that only records
 * whether it was loaded.
 */
public class AdView extends View {
    public boolean loaded;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize size) {
    }

    public void setAdUnitId(String id) {
    }

    public void loadAd(AdRequest request) {
        loaded = true;
    }

    /** Pause. */
    public void b() {
    }

    /** Destroy. */
    public void c() {
        loaded = false;
    }
}
