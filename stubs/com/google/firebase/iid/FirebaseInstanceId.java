/*
 * Stand-in for com.google.firebase.iid.FirebaseInstanceId (firebase-iid, not served here): one
 * random id per process, standing for this app install.
 */
package com.google.firebase.iid;

import androidx.annotation.NonNull;

import java.security.SecureRandom;
import java.util.Base64;

public class FirebaseInstanceId {
    private static FirebaseInstanceId instance;
    private final String id;

    /**
     * A new id is made each process, while the library's id persists across app restarts.
     */
    private FirebaseInstanceId() {
        byte[] bytes = new byte[8];
        new SecureRandom().nextBytes(bytes);
        id = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    @NonNull
    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    @NonNull
    public String getId() {
        return id;
    }
}
