/*
 * Stand-in for com.google.firebase.firestore.CollectionReference (firebase-firestore, not served
 * here): a collection of the in-memory FirebaseFirestore stand-in.
 */
package com.google.firebase.firestore;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class CollectionReference extends Query {

    CollectionReference(FirebaseFirestore firestore, String path) {
        super(firestore, path);
    }

    /** A new document with a random 20-character id. */
    @NonNull
    public DocumentReference document() {
        return document(FirebaseFirestore.autoId());
    }

    @NonNull
    public DocumentReference document(@NonNull String documentPath) {
        return new DocumentReference(firestore,
                FirebaseFirestore.checkPath(collectionPath + "/" + documentPath, false));
    }

    /** Stores the data (a Map) in a new document with a random id; the Task gives its reference. */
    @NonNull
    public Task<DocumentReference> add(@NonNull Object data) {
        DocumentReference reference = document();
        Task<Void> write = reference.set(data);
        return write.isSuccessful() ? Tasks.forResult(reference) : Tasks.<DocumentReference>forException(write.getException());
    }
}
