// Stand-in for the sign-in internals' account store zbn: zba() = getInstance, zbc() = save the default account.
package com.google.android.gms.auth.api.signin.internal;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

final class zbn {
    private static final zbn instance = new zbn();

    static zbn zba(Context context) {
        return instance;
    }

    void zbc(GoogleSignInOptions options, GoogleSignInAccount account) {
    }
}
