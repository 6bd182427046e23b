// Stand-in for the unavailable Facebook Audience Network library: a banner view that never
// loads an ad, so it stays empty and takes no space unless its size is set exactly.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View implements Ad {

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    public void loadAd() {
        // No ad is ever available in the stand-in.
    }

    public void destroy() {
        // Nothing was loaded, so there is nothing to release.
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize(0, widthMeasureSpec), resolveSize(0, heightMeasureSpec));
    }
}
