/*
 * Stand-in for com.google.firebase.firestore.Query (firebase-firestore, not served here): the
 * documents of one collection that pass every where-filter, read from the in-memory
 * FirebaseFirestore stand-in.
 */
package com.google.firebase.firestore;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Only equality and array-contains filters exist here; the library's Query also has orderBy,
 * limit, range filters and cursors.
 */
public class Query {
    final FirebaseFirestore firestore;
    final String collectionPath;
    private final List<Filter> filters;

    private static final class Filter {
        final String field;
        final boolean arrayContains;
        final Object value;

        Filter(String field, boolean arrayContains, Object value) {
            this.field = field;
            this.arrayContains = arrayContains;
            this.value = value;
        }
    }

    Query(FirebaseFirestore firestore, String collectionPath, List<Filter> filters) {
        this.firestore = firestore;
        this.collectionPath = collectionPath;
        this.filters = filters;
    }

    Query(FirebaseFirestore firestore, String collectionPath) {
        this(firestore, collectionPath, Collections.<Filter>emptyList());
    }

    @NonNull
    public Query whereEqualTo(@NonNull String field, @Nullable Object value) {
        return with(new Filter(field, false, FirebaseFirestore.toStored(value)));
    }

    @NonNull
    public Query whereArrayContains(@NonNull String field, @NonNull Object value) {
        return with(new Filter(field, true, FirebaseFirestore.toStored(value)));
    }

    @NonNull
    public Task<QuerySnapshot> get() {
        // This Task is complete at once, whereas the library's get() finishes only after reading
        // from the server or the cache.
        return Tasks.forResult(firestore.run(this));
    }

    @NonNull
    public ListenerRegistration addSnapshotListener(@NonNull EventListener<QuerySnapshot> listener) {
        return firestore.listen(null, this, listener);
    }

    boolean matches(Map<String, Object> data) {
        for (Filter filter : filters) {
            Object value = FirebaseFirestore.getField(data, filter.field);
            if (value == FirebaseFirestore.MISSING) {
                return false;
            }
            if (filter.arrayContains) {
                if (!(value instanceof List) || FirebaseFirestore.indexOf((List<?>) value, filter.value) < 0) {
                    return false;
                }
            } else if (!FirebaseFirestore.valuesEqual(value, filter.value)) {
                return false;
            }
        }
        return true;
    }

    private Query with(Filter filter) {
        List<Filter> more = new ArrayList<>(filters);
        more.add(filter);
        return new Query(firestore, collectionPath, more);
    }
}
