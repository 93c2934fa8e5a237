/*
 * Stand-in for com.google.firebase.firestore.DocumentReference (firebase-firestore, not served
 * here): a document path of the in-memory FirebaseFirestore stand-in. Two references are equal
 * when their paths are, so references work as stored values and in query filters. Only Map data
 * can be written (the program writes no POJOs).
 */
package com.google.firebase.firestore;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class DocumentReference {
    private final FirebaseFirestore firestore;
    private final String path;

    DocumentReference(FirebaseFirestore firestore, String path) {
        this.firestore = firestore;
        this.path = path;
    }

    /**
     * Package-private here, whereas the real getId() and getPath() are public.
     */
    String getId() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    String getPath() {
        return path;
    }

    @NonNull
    public Task<DocumentSnapshot> get() {
        return Tasks.forResult(firestore.read(this));
    }

    /** Replaces the whole document. */
    @NonNull
    public Task<Void> set(@NonNull Object data) {
        final Map<?, ?> fields = requireMap(data);
        return firestore.write(path, new FirebaseFirestore.Change() {
            @Override
            public Map<String, Object> apply(Map<String, Object> current) {
                Map<String, Object> next = new HashMap<>();
                FirebaseFirestore.applyFields(next, fields, false);
                return next;
            }
        });
    }

    /** With SetOptions.merge(): the given fields are merged into the document (created if absent). */
    @NonNull
    public Task<Void> set(@NonNull Object data, @NonNull SetOptions options) {
        final Map<?, ?> fields = requireMap(data);
        return firestore.write(path, new FirebaseFirestore.Change() {
            @Override
            public Map<String, Object> apply(Map<String, Object> current) {
                Map<String, Object> next = current != null ? current : new HashMap<String, Object>();
                FirebaseFirestore.applyFields(next, fields, true);
                return next;
            }
        });
    }

    /** Changes the named fields (dotted paths allowed); fails with NOT_FOUND when the document does not exist. */
    @NonNull
    public Task<Void> update(@NonNull final Map<String, Object> data) {
        return firestore.write(path, new FirebaseFirestore.Change() {
            @Override
            public Map<String, Object> apply(Map<String, Object> current) throws FirebaseFirestoreException {
                if (current == null) {
                    throw new FirebaseFirestoreException("No document to update: " + path,
                            FirebaseFirestoreException.Code.NOT_FOUND);
                }
                FirebaseFirestore.applyUpdate(current, data);
                return current;
            }
        });
    }

    @NonNull
    public Task<Void> delete() {
        return firestore.write(path, new FirebaseFirestore.Change() {
            @Override
            public Map<String, Object> apply(Map<String, Object> current) {
                return null;
            }
        });
    }

    @NonNull
    public ListenerRegistration addSnapshotListener(@NonNull EventListener<DocumentSnapshot> listener) {
        return firestore.listen(this, null, listener);
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return other instanceof DocumentReference && ((DocumentReference) other).path.equals(path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }

    private static Map<?, ?> requireMap(Object data) {
        if (data == null) {
            throw new NullPointerException("Provided data must not be null.");
        }
        if (!(data instanceof Map)) {
            throw new IllegalArgumentException("The Firestore stand-in stores Map data only, not "
                    + data.getClass().getName());
        }
        return (Map<?, ?>) data;
    }
}
