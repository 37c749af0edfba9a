// Stand-in for Google Play services auth's CredentialPickerConfig (the Play services app is missing
// here).
package com.google.android.gms.auth.api.credentials;

/**
 * Which buttons the account picker shows.
 */
public final class CredentialPickerConfig {
    final boolean showCancelButton;
    final boolean showAddAccountButton;

    private CredentialPickerConfig(boolean showCancelButton, boolean showAddAccountButton) {
        this.showCancelButton = showCancelButton;
        this.showAddAccountButton = showAddAccountButton;
    }

    public static final class Builder {
        private boolean showCancelButton = true;
        private boolean showAddAccountButton;

        public Builder setShowCancelButton(boolean show) {
            showCancelButton = show;
            return this;
        }

        public Builder setShowAddAccountButton(boolean show) {
            showAddAccountButton = show;
            return this;
        }

        public CredentialPickerConfig build() {
            return new CredentialPickerConfig(showCancelButton, showAddAccountButton);
        }
    }
}
