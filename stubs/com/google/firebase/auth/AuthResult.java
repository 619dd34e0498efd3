// Stand-in for Firebase Auth (not served here): what a sign-in gives, the signed-in user.
package com.google.firebase.auth;

public interface AuthResult {
    FirebaseUser getUser();
}
