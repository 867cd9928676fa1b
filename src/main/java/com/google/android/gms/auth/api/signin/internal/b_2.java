/*
 * doExecute casts the client to zbe and calls zbc on its service, passing a new a_2 and the
 * options. The a_2 holds this task, its context and its options, and later sets this task's result
 * from the service's reply.
 */
package com.google.android.gms.auth.api.signin.internal;

import android.content.Context;
import android.os.RemoteException;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

/**
 * Pending silent sign-in call sending options and context to the service with a_2 as callback.
 */
final class b_2
        extends g_2
{
    @Override
    protected final Result createFailedResult(Status status)
    {
        // A result with no account and the failure status has the same shape a_2 produces when the
        // service returns no account.
        return new GoogleSignInResult(null, status);
    }


    @Override
    protected final void doExecute(Api.AnyClient client)
            throws RemoteException
    {
        // The cast assumes the client built for this API is a zbe.
        zbe signInClient = (zbe) client;
        ((zbs) signInClient.getService()).zbc(new a_2(this, this.context, this.options), this.options);
    }


    b_2(GoogleApiClient googleApiClient, Context context, GoogleSignInOptions googleSignInOptions)
    {
        super(googleApiClient);
        this.context = context;
        this.options = googleSignInOptions;
    }

    final GoogleSignInOptions options;
    final Context context;
}
