/*
 * Declares how a platform reports whether authentication is supported and what authentication
 * level a device holds for a service token. The answer comes back as a result code together with
 * the device's current highest level.
 */
package com.amazon.whisperlink.transport;

public interface AuthenticationFeature {
    boolean isAuthenticationSupported();

    AuthResult getAuthenticationLevel(String deviceId, String serviceToken, int minimumValue);

    public enum AuthResultCode {
        SUCCESS, USER_REJECTED, REQUEST_TIMEOUT, NOT_AUTHORIZED, NO_AUTHORIZATION_RECORD, INVALID_AUTHORIZATION_RECORD, INVALID_NONCE, UNKNOWN_FAILURE, UNKNOWN_DEVICE
    };

    public class AuthResult {
        public AuthResultCode result;
        public int currentHighLevel;

        public AuthResult(AuthResultCode result, int currentHighLevel) {
            super();
            this.result = result;
            this.currentHighLevel = currentHighLevel;
        }

        @Override
        public boolean equals(Object o) {
            if (o instanceof AuthResult) {
                if (((AuthResult) o).result == this.result
                        && ((AuthResult) o).currentHighLevel == this.currentHighLevel) {
                    return true;
                } else {
                    return false;
                }
            }
            return false;
        }

        @Override
        public int hashCode() {
            int prime = 31;
            int result = ((this.result == null) ? 1 : this.result.hashCode());
            result = prime * result + currentHighLevel;
            return result;
        }
    }
}
