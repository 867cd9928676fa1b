package com.google.android.gms.auth.api.signin.internal;

import android.os.RemoteException;

import com.google.android.gms.common.api.Status;

/**
 * Revoke-access callback: completes an f_2 task with the status from zbd.
 */
final class e_2 extends zba
{
    @Override
    public final void zbd(Status status) throws RemoteException
    {
        task.setResult(status);
    }


    e_2(f_2 task)
    {
        super();
        this.task = task;
    }

    final f_2 task;
}
