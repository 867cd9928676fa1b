/*
 * Bridges the service's silent sign-in reply back to the waiting b_2 task. The account is stored
 * through zbn together with the options before the task is given its result.
 */
package com.google.android.gms.auth.api.signin.internal;

import android.content.Context;
import android.os.RemoteException;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.Status;

/**
 * Callback for a silent sign-in call; caches a returned account, then completes the pending task.
 */
final class a_2 extends zba
{
    final Context context;
    final GoogleSignInOptions options;


    @Override
    public final void zbb(GoogleSignInAccount googleSignInAccount, Status status) throws RemoteException
    {
        if (googleSignInAccount != null)
        {
            zbn.zba(this.context).zbc(this.options, googleSignInAccount);
        }
        // Runs even when the account is null, so a failed silent sign-in still completes the task
        // with its status.
        this.task.setResult(new GoogleSignInResult(googleSignInAccount, status));
    }


    a_2(b_2 task, Context context, GoogleSignInOptions googleSignInOptions)
    {
        super();
        this.context = context;
        this.options = googleSignInOptions;
        this.task = task;
    }

    final b_2 task;

}
