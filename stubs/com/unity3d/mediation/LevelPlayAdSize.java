// Stand-in for Unity LevelPlay's LevelPlayAdSize (no adaptive size here: createAdaptiveAdSize gives null).
package com.unity3d.mediation;

import android.content.Context;

public class LevelPlayAdSize {
    public static final LevelPlayAdSize BANNER = new LevelPlayAdSize();

    public static LevelPlayAdSize createAdaptiveAdSize(Context context) {
        return null;
    }
}
