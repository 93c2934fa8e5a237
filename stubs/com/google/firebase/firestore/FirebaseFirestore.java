/*
 * Stand-in for com.google.firebase.firestore.FirebaseFirestore (firebase-firestore, not served
 * here).
 *
 * An in-memory database for the process: documents are kept by path as maps of deep-copied values
 * (ints stored as Long, floats as Double, lists as ArrayList, maps as HashMap, DocumentReference
 * kept as a value). Reads and writes complete at once through real play-services-tasks Tasks.
 * Snapshot listeners get a first event, then a new one after every write that changes what they
 * see; events are posted to the main thread. Query results are ordered by document id.
 * resetForTest() (tests only) empties the database and drops all listeners.
 */
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseFirestore {
    /** Returned by getField for a field the document does not have. */
    static final Object MISSING = new Object();
    private static final Object NOT_DELIVERED = new Object();
    private static final String ID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();
    private static FirebaseFirestore instance;

    private final TreeMap<String, Map<String, Object>> documents = new TreeMap<>();
    private final List<Registration> registrations = new ArrayList<>();

    /** A change to one stored document: gets a copy of its data (null when absent), returns the new data (null deletes). */
    interface Change {
        Map<String, Object> apply(Map<String, Object> current) throws FirebaseFirestoreException;
    }

    private FirebaseFirestore() {
    }

    @NonNull
    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) {
            instance = new FirebaseFirestore();
        }
        return instance;
    }

    @NonNull
    public CollectionReference collection(@NonNull String collectionPath) {
        return new CollectionReference(this, checkPath(collectionPath, true));
    }

    /** Tests only: deletes every document and silences every listener. */
    public static void resetForTest() {
        FirebaseFirestore db = getInstance();
        synchronized (db) {
            db.documents.clear();
            for (Registration registration : db.registrations) {
                registration.active = false;
            }
            db.registrations.clear();
        }
    }

    // ---- storage ----

    synchronized DocumentSnapshot read(DocumentReference reference) {
        return new DocumentSnapshot(reference, copyMap(documents.get(reference.getPath())));
    }

    synchronized QuerySnapshot run(Query query) {
        String prefix = query.collectionPath + "/";
        List<QueryDocumentSnapshot> result = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> entry : documents.tailMap(prefix).entrySet()) {
            String path = entry.getKey();
            if (!path.startsWith(prefix)) {
                break;
            }
            if (path.indexOf('/', prefix.length()) < 0 && query.matches(entry.getValue())) {
                result.add(new QueryDocumentSnapshot(new DocumentReference(this, path), copyMap(entry.getValue())));
            }
        }
        return new QuerySnapshot(result);
    }

    /**
     * The Task returned here is already complete when the call returns, with success or with the
     * change's exception, whereas the library's write Tasks complete only later, once the backend
     * acknowledges the write.
     */
    Task<Void> write(String path, Change change) {
        synchronized (this) {
            Map<String, Object> next;
            try {
                next = change.apply(copyMap(documents.get(path)));
            } catch (FirebaseFirestoreException e) {
                return Tasks.forException(e);
            }
            if (next == null) {
                documents.remove(path);
            } else {
                documents.put(path, next);
            }
            dispatch();
        }
        return Tasks.forResult(null);
    }

    // ---- listeners ----

    private final class Registration implements ListenerRegistration {
        final DocumentReference document;
        final Query query;
        final EventListener<Object> listener;
        Object lastSeen = NOT_DELIVERED;
        volatile boolean active = true;

        Registration(DocumentReference document, Query query, EventListener<Object> listener) {
            this.document = document;
            this.query = query;
            this.listener = listener;
        }

        @Override
        public void remove() {
            active = false;
            synchronized (FirebaseFirestore.this) {
                registrations.remove(this);
            }
        }
    }

    @SuppressWarnings("unchecked")
    synchronized ListenerRegistration listen(DocumentReference document, Query query, EventListener<?> listener) {
        Registration registration = new Registration(document, query, (EventListener<Object>) listener);
        registrations.add(registration);
        deliverIfChanged(registration);
        return registration;
    }

    private void dispatch() {
        for (Registration registration : new ArrayList<>(registrations)) {
            deliverIfChanged(registration);
        }
    }

    /**
     * Only successful snapshots are ever delivered, with the error argument always null; the
     * library can also call onEvent with a null value and a FirebaseFirestoreException, for
     * example when access is denied.
     */
    private void deliverIfChanged(final Registration registration) {
        final Object snapshot;
        Object seen;
        if (registration.document != null) {
            DocumentSnapshot documentSnapshot = read(registration.document);
            snapshot = documentSnapshot;
            seen = documentSnapshot.data();
        } else {
            QuerySnapshot querySnapshot = run(registration.query);
            snapshot = querySnapshot;
            seen = querySnapshot.contents();
        }
        if (registration.lastSeen != NOT_DELIVERED && valuesEqual(registration.lastSeen, seen)) {
            return;
        }
        registration.lastSeen = seen;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (registration.active) {
                    registration.listener.onEvent(snapshot, null);
                }
            }
        });
    }

    // ---- values ----

    /** Converts a value given to a write into its stored form; FieldValue is not allowed here. */
    static Object toStored(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean
                || value instanceof DocumentReference || value instanceof Long || value instanceof Double) {
            return value;
        }
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Float) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof List) {
            return toStoredList((List<?>) value);
        }
        if (value instanceof Map) {
            Map<String, Object> map = new HashMap<>();
            applyFields(map, (Map<?, ?>) value, false);
            return map;
        }
        if (value instanceof FieldValue) {
            throw new IllegalArgumentException("Invalid data. FieldValue can only be used as a field value in set() and update()");
        }
        // Every other type is rejected here, unlike the library, which also stores Date,
        // Timestamp, GeoPoint and Blob values as well as plain Java objects mapped to their
        // fields.
        throw new IllegalArgumentException("Invalid data. Unsupported type: " + value.getClass().getName());
    }

    static ArrayList<Object> toStoredList(List<?> list) {
        ArrayList<Object> result = new ArrayList<>();
        for (Object element : list) {
            if (element instanceof List) {
                throw new IllegalArgumentException("Invalid data. Nested arrays are not supported");
            }
            result.add(toStored(element));
        }
        return result;
    }

    /** Writes each field of source into target; with merge, nested maps are merged field by field. */
    @SuppressWarnings("unchecked")
    static void applyFields(Map<String, Object> target, Map<?, ?> source, boolean merge) {
        for (Map.Entry<?, ?> entry : source.entrySet()) {
            if (!(entry.getKey() instanceof String)) {
                throw new IllegalArgumentException("Invalid data. Map keys must be strings");
            }
            String key = (String) entry.getKey();
            Object value = entry.getValue();
            Object current = target.get(key);
            if (value instanceof FieldValue) {
                target.put(key, ((FieldValue) value).applyTo(current));
            } else if (value instanceof Map) {
                Map<String, Object> nested = merge && current instanceof Map
                        ? (Map<String, Object>) current : new HashMap<String, Object>();
                applyFields(nested, (Map<?, ?>) value, merge);
                target.put(key, nested);
            } else {
                target.put(key, toStored(value));
            }
        }
    }

    /** update(): each key is a dotted field path whose value is replaced (or changed by a FieldValue). */
    @SuppressWarnings("unchecked")
    static void applyUpdate(Map<String, Object> target, Map<String, Object> source) {
        for (Map.Entry<String, Object> entry : source.entrySet()) {
            String[] parts = entry.getKey().split("\\.", -1);
            Map<String, Object> map = target;
            for (int i = 0; i < parts.length - 1; i++) {
                Object next = map.get(parts[i]);
                if (!(next instanceof Map)) {
                    next = new HashMap<String, Object>();
                    map.put(parts[i], next);
                }
                map = (Map<String, Object>) next;
            }
            String leaf = parts[parts.length - 1];
            Object value = entry.getValue();
            map.put(leaf, value instanceof FieldValue ? ((FieldValue) value).applyTo(map.get(leaf)) : toStored(value));
        }
    }

    /** The value at a dotted field path, or MISSING. */
    static Object getField(Map<String, Object> data, String fieldPath) {
        Object value = data;
        for (String part : fieldPath.split("\\.", -1)) {
            if (!(value instanceof Map) || !((Map<?, ?>) value).containsKey(part)) {
                return MISSING;
            }
            value = ((Map<?, ?>) value).get(part);
        }
        return value;
    }

    static Object copy(Object value) {
        if (value instanceof Map) {
            Map<String, Object> map = new HashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                map.put((String) entry.getKey(), copy(entry.getValue()));
            }
            return map;
        }
        if (value instanceof List) {
            ArrayList<Object> list = new ArrayList<>();
            for (Object element : (List<?>) value) {
                list.add(copy(element));
            }
            return list;
        }
        return value;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> copyMap(Map<String, Object> map) {
        return map == null ? null : (Map<String, Object>) copy(map);
    }

    /** Firestore equality: numbers by value (1 equals 1.0), lists and maps element by element. */
    static boolean valuesEqual(Object a, Object b) {
        if (a == null || b == null) {
            return a == b;
        }
        if (a instanceof Number && b instanceof Number) {
            if (a instanceof Long && b instanceof Long) {
                return a.equals(b);
            }
            return ((Number) a).doubleValue() == ((Number) b).doubleValue();
        }
        if (a instanceof List && b instanceof List) {
            List<?> x = (List<?>) a;
            List<?> y = (List<?>) b;
            if (x.size() != y.size()) {
                return false;
            }
            for (int i = 0; i < x.size(); i++) {
                if (!valuesEqual(x.get(i), y.get(i))) {
                    return false;
                }
            }
            return true;
        }
        if (a instanceof Map && b instanceof Map) {
            Map<?, ?> x = (Map<?, ?>) a;
            Map<?, ?> y = (Map<?, ?>) b;
            if (!x.keySet().equals(y.keySet())) {
                return false;
            }
            for (Map.Entry<?, ?> entry : x.entrySet()) {
                if (!valuesEqual(entry.getValue(), y.get(entry.getKey()))) {
                    return false;
                }
            }
            return true;
        }
        return a.equals(b);
    }

    static int indexOf(List<?> list, Object value) {
        for (int i = 0; i < list.size(); i++) {
            if (valuesEqual(list.get(i), value)) {
                return i;
            }
        }
        return -1;
    }

    static String autoId() {
        StringBuilder sb = new StringBuilder(20);
        for (int i = 0; i < 20; i++) {
            sb.append(ID_CHARS.charAt(RANDOM.nextInt(ID_CHARS.length())));
        }
        return sb.toString();
    }

    /** Checks a slash-separated path: an odd number of segments names a collection, even a document. */
    static String checkPath(String path, boolean collection) {
        if (path == null || path.isEmpty()) {
            throw new IllegalArgumentException("Provided path must not be empty");
        }
        String[] segments = path.split("/", -1);
        if (Arrays.asList(segments).contains("")) {
            throw new IllegalArgumentException("Invalid path (" + path + "). Paths must not contain // in them.");
        }
        if ((segments.length % 2 == 1) != collection) {
            throw new IllegalArgumentException("Invalid " + (collection ? "collection" : "document")
                    + " reference. Path " + path + " has " + segments.length + " segments");
        }
        return path;
    }
}
