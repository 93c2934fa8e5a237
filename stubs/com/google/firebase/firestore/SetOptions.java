/*
 * Stand-in for com.google.firebase.firestore.SetOptions (firebase-firestore, not served here):
 * only merge(), which makes set() merge the given fields into the stored document.
 */
package com.google.firebase.firestore;

import androidx.annotation.NonNull;

/**
 * Only merge() exists here; the library also has mergeFields.
 */
public final class SetOptions {
    private static final SetOptions MERGE = new SetOptions();

    private SetOptions() {
    }

    @NonNull
    public static SetOptions merge() {
        return MERGE;
    }
}
