/*
 * Loader callbacks for SignInHubActivity. The loader is built from the activity and all
 * GoogleApiClient instances; once it finishes, the activity sets its result and closes.
 */
package com.google.android.gms.auth.api.signin.internal;

import android.os.Bundle;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.google.android.gms.common.api.GoogleApiClient;

final class h_2
        implements LoaderManager.LoaderCallbacks<Void>
{
    /**
     * The byte array is ignored; only the activity is kept.
     */
    h_2(SignInHubActivity signInHubActivity, byte[] bytes)
    {
        this.activity = signInHubActivity;
    }


    @Override
    public final Loader<Void> onCreateLoader(int id, Bundle args)
    {
        return new zbc(this.activity, GoogleApiClient.getAllClients());
    }


    @Override
    public final void onLoaderReset(Loader<Void> loader)
    {
    }


    @Override
    public final void onLoadFinished(Loader<Void> loader, Void data)
    {
        // The result is set before finish so that it reaches the caller of the activity.
        this.activity.setResult(this.activity.s(), this.activity.t());
        this.activity.finish();
    }

    final SignInHubActivity activity;
}
