// Stand-in for the unavailable Facebook Audience Network library: a full-screen ad that never
// loads; loadAd() reports an error to the listener at once.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {

    private InterstitialAdListener listener;

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        if (listener != null) {
            listener.onError(this, new AdError("No ad available (offline stand-in)"));
        }
    }

    public void destroy() {
        listener = null;
    }

    public boolean show() {
        // Never loaded, so there is nothing to show.
        return false;
    }
}
