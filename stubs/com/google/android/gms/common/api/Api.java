// Stand-in for Google Play services' Api (only its AnyClient type, for the sign-in internals).
package com.google.android.gms.common.api;

public class Api {
    public interface AnyClient {
    }
}
