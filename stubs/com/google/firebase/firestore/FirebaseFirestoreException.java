/*
 * Stand-in for com.google.firebase.firestore.FirebaseFirestoreException (firebase-firestore, not
 * served here).
 */
package com.google.firebase.firestore;

import androidx.annotation.NonNull;

import com.google.firebase.FirebaseException;

public class FirebaseFirestoreException extends FirebaseException {

    public enum Code {
        NOT_FOUND
    }

    public FirebaseFirestoreException(@NonNull String detailMessage, @NonNull Code code) {
        // The code is dropped here; the library keeps it for getCode(), which this stub lacks.
        super(detailMessage);
    }
}
