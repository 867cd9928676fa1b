// Stand-in for the sign-in internals' client zbe: getService() = the zbs service, zba() = its GoogleSignInOptions.
package com.google.android.gms.auth.api.signin.internal;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Api;

abstract class zbe implements Api.AnyClient {
    abstract Object getService();

    abstract GoogleSignInOptions zba();
}
