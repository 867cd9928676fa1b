// Stand-in for Play In-App Review's ReviewManagerFactory (obfuscated b_2): a() = create.
package com.google.android.play.core.review;

import android.content.Context;

public class b_2 {
    public static a_2 a(Context context) {
        return new a_2();
    }
}
