/*
 * Stand-in for com.google.firebase.auth.AuthResult (firebase-auth, not served here): the result
 * of a sign-in or account creation.
 */
package com.google.firebase.auth;

import androidx.annotation.Nullable;

public interface AuthResult {

    @Nullable
    FirebaseUser getUser();
}
