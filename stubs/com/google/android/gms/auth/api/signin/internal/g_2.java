// Stand-in for the sign-in internals' pending call base g_2 (BaseImplementation.ApiMethodImpl over zbe).
package com.google.android.gms.auth.api.signin.internal;

import android.os.RemoteException;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

abstract class g_2 {
    private Result result;

    g_2(GoogleApiClient client) {
    }

    protected abstract Result createFailedResult(Status status);

    protected abstract void doExecute(Api.AnyClient client) throws RemoteException;

    public void setResult(Result result) {
        this.result = result;
    }
}
