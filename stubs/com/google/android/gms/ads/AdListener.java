// Stand-in for the unavailable Google Mobile Ads (AdMob) library: ad callbacks, all empty.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
