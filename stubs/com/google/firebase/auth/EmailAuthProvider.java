/*
 * Stand-in for com.google.firebase.auth.EmailAuthProvider (firebase-auth, not served here).
 */
package com.google.firebase.auth;

import androidx.annotation.NonNull;

public class EmailAuthProvider {
    private EmailAuthProvider() {
    }

    @NonNull
    public static AuthCredential getCredential(@NonNull String email, @NonNull String password) {
        if (email == null || email.isEmpty()) {
            throw new IllegalArgumentException("email cannot be null or empty");
        }
        if (password == null || password.isEmpty()) {
            throw new IllegalArgumentException("Cannot create an EmailAuthCredential without a password or emailLink.");
        }
        return new EmailAuthCredential(email, password);
    }
}
