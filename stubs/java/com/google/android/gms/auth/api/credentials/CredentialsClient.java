// Stand-in for Google Play services auth's CredentialsClient (the Play services app is missing
// here): the hint picker is whatever activity answers ACTION_PICK_HINT; on these machines a test
// answers it, as the picker would, with a Credential under Credential.EXTRA_KEY.
package com.google.android.gms.auth.api.credentials;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class CredentialsClient {
    /** The action of the picker's intent. */
    public static final String ACTION_PICK_HINT = "com.google.android.gms.auth.api.credentials.PICKER";
    /** Extras of the picker's intent, telling what the request asked for. */
    public static final String EXTRA_ACCOUNT_TYPES = "accountTypes";
    public static final String EXTRA_EMAIL_SUPPORTED = "emailAddressIdentifierSupported";
    public static final String EXTRA_SHOW_CANCEL_BUTTON = "showCancelButton";
    public static final String EXTRA_SHOW_ADD_ACCOUNT_BUTTON = "showAddAccountButton";

    private final Context context;

    CredentialsClient(Context context) {
        this.context = context;
    }

    /**
     * A PendingIntent that starts the picker for the request.
     */
    public PendingIntent getHintPickerIntent(HintRequest request) {
        Intent intent = new Intent(ACTION_PICK_HINT)
                .putExtra(EXTRA_ACCOUNT_TYPES, request.accountTypes)
                .putExtra(EXTRA_EMAIL_SUPPORTED, request.emailAddressIdentifierSupported)
                .putExtra(EXTRA_SHOW_CANCEL_BUTTON, request.config.showCancelButton)
                .putExtra(EXTRA_SHOW_ADD_ACCOUNT_BUTTON, request.config.showAddAccountButton);
        return PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
