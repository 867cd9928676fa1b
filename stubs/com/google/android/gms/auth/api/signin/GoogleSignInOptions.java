// Stand-in for Google Sign-In's GoogleSignInOptions (type only, for the sign-in internals).
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
}
