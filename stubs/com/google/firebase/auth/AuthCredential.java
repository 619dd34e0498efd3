// Stand-in for Firebase Auth (not served here): a provider's proof of the account, here Google's ID
// token.
package com.google.firebase.auth;

public class AuthCredential {
    final String idToken;

    AuthCredential(String idToken) {
        this.idToken = idToken;
    }
}
