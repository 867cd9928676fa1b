// Stand-in for Google Play services' GoogleApiClient (only getAllClients, for the sign-in internals).
package com.google.android.gms.common.api;

import java.util.Collections;
import java.util.Set;

public abstract class GoogleApiClient {
    /**
     * Always empty; the real method returns the clients the process holds.
     */
    public static Set<GoogleApiClient> getAllClients() {
        return Collections.emptySet();
    }
}
