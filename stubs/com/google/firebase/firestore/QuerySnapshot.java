/*
 * Stand-in for com.google.firebase.firestore.QuerySnapshot (firebase-firestore, not served here):
 * the documents a query matched, ordered by document id.
 */
package com.google.firebase.firestore;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Lacks the library's size, isEmpty, getDocumentChanges and getMetadata.
 */
public class QuerySnapshot implements Iterable<QueryDocumentSnapshot> {
    private final List<QueryDocumentSnapshot> documents;

    QuerySnapshot(List<QueryDocumentSnapshot> documents) {
        this.documents = documents;
    }

    /** A new ArrayList of the documents. */
    @NonNull
    public List<DocumentSnapshot> getDocuments() {
        return new ArrayList<DocumentSnapshot>(documents);
    }

    @NonNull
    @Override
    public Iterator<QueryDocumentSnapshot> iterator() {
        return Collections.unmodifiableList(documents).iterator();
    }

    /** Paths and data, to tell whether a listener's result changed. */
    List<Object> contents() {
        List<Object> contents = new ArrayList<>();
        for (QueryDocumentSnapshot document : documents) {
            contents.add(Arrays.<Object>asList(document.getReference().getPath(), document.data()));
        }
        return contents;
    }
}
