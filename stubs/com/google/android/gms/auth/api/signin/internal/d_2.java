// Stand-in for the sign-in internals' sign-out pending call d_2.
package com.google.android.gms.auth.api.signin.internal;

import com.google.android.gms.common.api.GoogleApiClient;

abstract class d_2 extends g_2 {
    d_2(GoogleApiClient client) {
        super(client);
    }
}
