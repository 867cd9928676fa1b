// Stand-in for the sign-in internals' loader zbc that waits for the API clients of SignInHubActivity.
package com.google.android.gms.auth.api.signin.internal;

import android.content.Context;

import androidx.loader.content.Loader;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.Set;

final class zbc extends Loader<Void> {
    zbc(Context context, Set<GoogleApiClient> clients) {
        super(context);
    }
}
