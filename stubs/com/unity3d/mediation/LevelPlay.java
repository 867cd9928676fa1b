// Stand-in for Unity LevelPlay's LevelPlay: keeps consent and metadata; init succeeds at once.
package com.unity3d.mediation;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * init succeeds at once and ignores the request, whereas the real init contacts servers.
 */
public class LevelPlay {
    public static Boolean consent;
    public static final Map<String, String> metaData = new HashMap<>();

    public enum AdFormat { BANNER, INTERSTITIAL, REWARDED, NATIVE_AD }

    public static void setConsent(boolean value) {
        consent = value;
    }

    public static void setMetaData(String key, String value) {
        metaData.put(key, value);
    }

    public static void init(Context context, LevelPlayInitRequest request, LevelPlayInitListener listener) {
        listener.onInitSuccess(new LevelPlayConfiguration());
    }
}
