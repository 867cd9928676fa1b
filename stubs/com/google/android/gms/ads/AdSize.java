// Stand-in for Google Mobile Ads' AdSize (anchored adaptive banner: the given width in dp).
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {
    private final int width;

    public AdSize(int width) {
        this.width = width;
    }

    /**
     * Keeps only the width; the SDK also works out an adaptive height.
     */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize(width);
    }

    public int getWidth() {
        return width;
    }
}
