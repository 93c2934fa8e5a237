/*
 * Stand-in for com.google.firebase.firestore.FieldValue (firebase-firestore, not served here):
 * arrayUnion and arrayRemove, applied by the in-memory FirebaseFirestore stand-in when a write
 * stores them.
 */
package com.google.firebase.firestore;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Only arrayUnion and arrayRemove exist in this stub; the library's FieldValue also has delete,
 * serverTimestamp and increment.
 */
public abstract class FieldValue {

    FieldValue() {
    }

    /** The field's new value, given its stored value (null when absent). */
    abstract Object applyTo(Object current);

    @NonNull
    public static FieldValue arrayUnion(@NonNull Object... elements) {
        final List<Object> added = FirebaseFirestore.toStoredList(Arrays.asList(elements));
        return new FieldValue() {
            @Override
            Object applyTo(Object current) {
                ArrayList<Object> result = current instanceof List ? new ArrayList<>((List<?>) current) : new ArrayList<>();
                for (Object element : added) {
                    if (FirebaseFirestore.indexOf(result, element) < 0) {
                        result.add(FirebaseFirestore.copy(element));
                    }
                }
                return result;
            }
        };
    }

    @NonNull
    public static FieldValue arrayRemove(@NonNull Object... elements) {
        final List<Object> removed = FirebaseFirestore.toStoredList(Arrays.asList(elements));
        return new FieldValue() {
            @Override
            Object applyTo(Object current) {
                ArrayList<Object> result = current instanceof List ? new ArrayList<>((List<?>) current) : new ArrayList<>();
                for (Object element : removed) {
                    int i;
                    while ((i = FirebaseFirestore.indexOf(result, element)) >= 0) {
                        result.remove(i);
                    }
                }
                return result;
            }
        };
    }
}
