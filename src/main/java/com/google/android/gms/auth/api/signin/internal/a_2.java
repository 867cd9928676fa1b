package com.google.android.gms.auth.api.signin.internal;

import android.content.Context;
import android.os.RemoteException;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.Status;

/**
 * Callback for a sign-in call; caches a returned account, then completes the pending task.
 */
final class a_2 extends zba
{
    final Context b;
    final GoogleSignInOptions c;


    @Override
    public final void zbb(GoogleSignInAccount googleSignInAccount, Status status) throws RemoteException
    {
        // A null account still completes the task, with the status carrying the failure.
        if (googleSignInAccount != null)
        {
            zbn.zba(this.b).zbc(this.c, googleSignInAccount);
        }
        // Completing the task is always done, with or without an account.
        this.d.setResult(new GoogleSignInResult(googleSignInAccount, status));
    }


    a_2(b_2 task, Context context, GoogleSignInOptions googleSignInOptions)
    {
        super();
        this.b = context;
        this.c = googleSignInOptions;
        this.d = task;
    }

    final b_2 d;

}
