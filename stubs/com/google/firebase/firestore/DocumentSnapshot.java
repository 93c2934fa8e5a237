/*
 * Stand-in for com.google.firebase.firestore.DocumentSnapshot (firebase-firestore, not served
 * here): one document of the in-memory FirebaseFirestore stand-in as it was when read. Values
 * come back as stored: String, Boolean, Long, Double, ArrayList, HashMap, DocumentReference.
 */
package com.google.firebase.firestore;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Map;

public class DocumentSnapshot {
    private final DocumentReference reference;
    private final Map<String, Object> data;

    DocumentSnapshot(DocumentReference reference, @Nullable Map<String, Object> data) {
        this.reference = reference;
        this.data = data;
    }

    public boolean exists() {
        return data != null;
    }

    @NonNull
    public String getId() {
        return reference.getId();
    }

    @NonNull
    public DocumentReference getReference() {
        return reference;
    }

    /** The value at a field (dotted paths allowed), or null when absent. */
    @Nullable
    public Object get(@NonNull String field) {
        if (data == null) {
            return null;
        }
        Object value = FirebaseFirestore.getField(data, field);
        return value == FirebaseFirestore.MISSING ? null : FirebaseFirestore.copy(value);
    }

    @Nullable
    public String getString(@NonNull String field) {
        Object value = get(field);
        if (value == null || value instanceof String) {
            return (String) value;
        }
        throw new RuntimeException("Field '" + field + "' is not a java.lang.String");
    }

    Map<String, Object> data() {
        return data;
    }
}
