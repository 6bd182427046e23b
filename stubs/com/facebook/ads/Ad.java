// Stand-in for the unavailable Facebook Audience Network library: common type of its ads.
package com.facebook.ads;

public interface Ad {
}
