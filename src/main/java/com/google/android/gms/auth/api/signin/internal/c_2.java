package com.google.android.gms.auth.api.signin.internal;

import android.os.RemoteException;

import com.google.android.gms.common.api.Status;

/**
 * Sign-out callback: completes a d_2 task with the status from zbc.
 */
final class c_2 extends zba
{
    @Override
    public final void zbc(Status status) throws RemoteException
    {
        task.setResult(status);
    }


    c_2(d_2 task)
    {
        super();
        this.task = task;
    }

    final d_2 task;
}
