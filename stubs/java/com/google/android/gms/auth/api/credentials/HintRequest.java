// Stand-in for Google Play services auth's HintRequest (the Play services app is missing here).
package com.google.android.gms.auth.api.credentials;

/**
 * What the hint picker is asked to offer: e-mail addresses of the given account types.
 */
public final class HintRequest {
    final CredentialPickerConfig config;
    final boolean emailAddressIdentifierSupported;
    final String[] accountTypes;

    private HintRequest(CredentialPickerConfig config, boolean emailAddressIdentifierSupported, String[] accountTypes) {
        this.config = config;
        this.emailAddressIdentifierSupported = emailAddressIdentifierSupported;
        this.accountTypes = accountTypes;
    }

    public static final class Builder {
        private CredentialPickerConfig config = new CredentialPickerConfig.Builder().build();
        private boolean emailAddressIdentifierSupported;
        private String[] accountTypes = new String[0];

        public Builder setHintPickerConfig(CredentialPickerConfig config) {
            this.config = config;
            return this;
        }

        public Builder setEmailAddressIdentifierSupported(boolean supported) {
            emailAddressIdentifierSupported = supported;
            return this;
        }

        public Builder setAccountTypes(String... accountTypes) {
            this.accountTypes = accountTypes.clone();
            return this;
        }

        public HintRequest build() {
            return new HintRequest(config, emailAddressIdentifierSupported, accountTypes);
        }
    }
}
