// Stand-in for the unavailable Facebook Audience Network library: banner sizes.
package com.facebook.ads;

public enum AdSize {
    BANNER_320_50
}
