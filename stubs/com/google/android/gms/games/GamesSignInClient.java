// Stand-in for Play Games Services v2's GamesSignInClient: a local player, signed out until signIn (unless a test sets signedIn or userCancels).
package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GamesSignInClient {
    public static boolean signedIn;
    public static boolean userCancels;

    public Task<AuthenticationResult> isAuthenticated() {
        return Tasks.forResult(new AuthenticationResult(signedIn));
    }

    public Task<AuthenticationResult> signIn() {
        if (userCancels) return Tasks.forResult(new AuthenticationResult(false));
        signedIn = true;
        return Tasks.forResult(new AuthenticationResult(true));
    }

    /**
     * Fixed code and arguments ignored; the real call fetches a one-time code.
     */
    public Task<String> requestServerSideAccess(String serverClientId, boolean forceRefreshToken) {
        return Tasks.forResult("local-auth-code");
    }
}
