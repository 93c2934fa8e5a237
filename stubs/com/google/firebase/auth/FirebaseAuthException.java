/*
 * Stand-in for com.google.firebase.auth.FirebaseAuthException (firebase-auth, not served here).
 */
package com.google.firebase.auth;

import com.google.firebase.FirebaseException;

public class FirebaseAuthException extends FirebaseException {

    public FirebaseAuthException(String errorCode, String detailMessage) {
        // The errorCode is dropped here; the real class keeps it and returns it from
        // getErrorCode().
        super(detailMessage);
    }
}
