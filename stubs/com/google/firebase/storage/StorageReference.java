/*
 * Stand-in for com.google.firebase.storage.StorageReference (firebase-storage, not served here):
 * a path in the default bucket of the FirebaseStorage stand-in.
 */
package com.google.firebase.storage;

import androidx.annotation.NonNull;

/**
 * Only child() exists here; the library's getPath, getName, getParent and download methods are
 * absent.
 */
public class StorageReference {
    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    /** The reference at a relative path below this one; repeated and outer slashes are dropped. */
    @NonNull
    public StorageReference child(@NonNull String pathString) {
        if (pathString == null || pathString.isEmpty()) {
            throw new IllegalArgumentException("childName cannot be null or empty");
        }
        StringBuilder sb = new StringBuilder(path.equals("/") ? "" : path);
        for (String segment : pathString.split("/")) {
            if (!segment.isEmpty()) {
                sb.append('/').append(segment);
            }
        }
        return new StorageReference(sb.length() == 0 ? "/" : sb.toString());
    }
}
