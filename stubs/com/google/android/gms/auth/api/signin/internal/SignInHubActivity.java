// Stand-in for Google Sign-In's SignInHubActivity: s() = result code, t() = result data.
package com.google.android.gms.auth.api.signin.internal;

import android.app.Activity;
import android.content.Intent;

public class SignInHubActivity extends Activity {
    private int resultCode;
    private Intent resultData;

    final int s() {
        return resultCode;
    }

    final Intent t() {
        return resultData;
    }
}
