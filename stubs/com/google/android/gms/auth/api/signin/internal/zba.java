// Stand-in for the sign-in internals' callback base zba (ISignInCallbacks stub): zbb = onSignIn, zbc = onSignOut, zbd = onRevokeAccess.
package com.google.android.gms.auth.api.signin.internal;

import android.os.RemoteException;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;

abstract class zba {
    public void zbb(GoogleSignInAccount account, Status status) throws RemoteException {
    }

    public void zbc(Status status) throws RemoteException {
    }

    public void zbd(Status status) throws RemoteException {
    }
}
