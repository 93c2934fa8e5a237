/*
 * Stand-in for com.google.firebase.storage.FirebaseStorage (firebase-storage, not served here).
 * Only references are made (the program builds a reference to a profile picture and hands it to
 * Glide); the stand-in holds no files, so nothing can be downloaded from it.
 */
package com.google.firebase.storage;

import androidx.annotation.NonNull;

public class FirebaseStorage {
    private static FirebaseStorage instance;

    private FirebaseStorage() {
    }

    @NonNull
    public static synchronized FirebaseStorage getInstance() {
        if (instance == null) {
            instance = new FirebaseStorage();
        }
        return instance;
    }

    /** The root of the default bucket. */
    @NonNull
    public StorageReference getReference() {
        return new StorageReference("/");
    }

    /** A file under the root of the default bucket. */
    @NonNull
    public StorageReference getReference(@NonNull String path) {
        return getReference().child(path);
    }
}
