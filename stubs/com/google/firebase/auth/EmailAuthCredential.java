/*
 * Stand-in for com.google.firebase.auth.EmailAuthCredential (firebase-auth, not served here): an
 * e-mail address and password, made by EmailAuthProvider.getCredential.
 */
package com.google.firebase.auth;

public class EmailAuthCredential extends AuthCredential {
    final String email;
    final String password;

    EmailAuthCredential(String email, String password) {
        this.email = email;
        this.password = password;
    }
}
