// Stand-in for Play Games Services v2's PlayGamesSdk.
package com.google.android.gms.games;

import android.content.Context;

public class PlayGamesSdk {
    public static boolean initialized;

    public static void initialize(Context context) {
        initialized = true;
    }
}
