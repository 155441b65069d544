/* Stand-in for the ad service's native ad (a plain stand-in): the loader never makes one. */
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

public abstract class UnifiedNativeAd {

    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd);
    }

    public interface Image {
        Drawable getDrawable();
    }

    public abstract String getHeadline();

    public abstract String getBody();

    public abstract Image getIcon();

    public abstract String getAdvertiser();
}
