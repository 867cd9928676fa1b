/*
 * doExecute calls zbe on the service with a new e_2 bound to this task and the value of the
 * client's zba(); e_2 later completes the task with the returned Status.
 */
package com.google.android.gms.auth.api.signin.internal;

import android.os.RemoteException;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

/**
 * Pending revoke-access call whose result is just a Status, passed through from the service.
 */
final class f_2
        extends g_2
{
    @Override
    protected final Result createFailedResult(Status status)
    {
        // Failure yields the given Status itself, the same type that e_2 sets on success.
        return status;
    }


    @Override
    protected final void doExecute(Api.AnyClient client)
            throws RemoteException
    {
        zbe signInClient = (zbe) client;
        ((zbs) signInClient.getService()).zbe(new e_2(this), signInClient.zba());
    }


    public f_2(GoogleApiClient client)
    {
        super(client);
    }
}
