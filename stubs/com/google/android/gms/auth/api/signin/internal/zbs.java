// Stand-in for the sign-in internals' service zbs: zbc = silentSignIn, zbe = revokeAccess.
package com.google.android.gms.auth.api.signin.internal;

import android.os.RemoteException;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

interface zbs {
    void zbc(zba callbacks, GoogleSignInOptions options) throws RemoteException;

    void zbe(zba callbacks, GoogleSignInOptions options) throws RemoteException;
}
