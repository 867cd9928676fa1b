// Stand-in for FirebaseApp (obfuscated f_2): s() = initializeApp; keeps the application context for the other Firebase stand-ins.
package com.google.firebase;

import android.content.Context;

public class f_2 {
    private static f_2 app;
    private final Context context;

    private f_2(Context context) {
        this.context = context;
    }

    public static f_2 s(Context context) {
        app = new f_2(context.getApplicationContext());
        return app;
    }

    public static Context applicationContext() {
        return app == null ? null : app.context;
    }
}
