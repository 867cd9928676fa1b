// Stand-in for Google Mobile Ads' MobileAds: initialises at once; loadErrorCode, showErrorCode and userEarnsReward steer every ad of this stand-in (for tests).
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
    /** -1: every load fills; any other value: every load fails with this error code (3 = no fill). */
    public static int loadErrorCode = -1;
    /** -1: every rewarded ad shows; any other value: its show fails with this error code. */
    public static int showErrorCode = -1;
    /** Whether a shown rewarded ad grants its reward before it is dismissed. */
    public static boolean userEarnsReward = true;

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        listener.onInitializationComplete(new InitializationStatus() {
        });
    }
}
