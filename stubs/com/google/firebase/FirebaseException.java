/*
 * Stand-in for com.google.firebase.FirebaseException (firebase-common, not served here).
 * Base class of the Auth and Firestore stand-in exceptions.
 */
package com.google.firebase;

public class FirebaseException extends Exception {

    public FirebaseException(String message) {
        // No empty-message check here, unlike the real class, which rejects an empty detail
        // message.
        super(message);
    }
}
