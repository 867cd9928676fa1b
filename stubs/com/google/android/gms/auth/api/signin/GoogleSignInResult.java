// Stand-in for Google Sign-In's GoogleSignInResult (constructor only, for the sign-in internals).
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public class GoogleSignInResult implements Result {
    /**
     * Drops both arguments; the real result keeps them for its getters.
     */
    public GoogleSignInResult(GoogleSignInAccount account, Status status) {
    }
}
