// Stand-in for Google Play services auth's Credentials entry point (the Play services app is
// missing here).
package com.google.android.gms.auth.api.credentials;

import android.app.Activity;

public final class Credentials {
    private Credentials() {
    }

    public static CredentialsClient getClient(Activity activity) {
        return new CredentialsClient(activity);
    }
}
