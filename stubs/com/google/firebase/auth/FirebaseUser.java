/*
 * Stand-in for com.google.firebase.auth.FirebaseUser (firebase-auth, not served here): a signed-in
 * e-mail/password account of the in-memory FirebaseAuth stand-in. isEmailVerified() is the value
 * read at sign-in or at the last reload(), like the real SDK's cached user.
 */
package com.google.firebase.auth;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseUser {
    private final String uid;
    private final String email;
    private boolean emailVerified;

    FirebaseUser(FirebaseAuth.Account account) {
        this.uid = account.uid;
        this.email = account.email;
        this.emailVerified = account.emailVerified;
    }

    @NonNull
    public String getUid() {
        return uid;
    }

    @Nullable
    public String getEmail() {
        return email;
    }

    /** The stand-in keeps no profile names (nothing calls updateProfile), so this is null. */
    @Nullable
    public String getDisplayName() {
        return null;
    }

    public boolean isEmailVerified() {
        synchronized (FirebaseAuth.LOCK) {
            return emailVerified;
        }
    }

    @NonNull
    public Task<Void> reload() {
        synchronized (FirebaseAuth.LOCK) {
            FirebaseAuth.Account account = FirebaseAuth.accountByUid(uid);
            if (account == null) {
                return Tasks.forException(FirebaseAuth.userNotFound());
            }
            emailVerified = account.emailVerified;
            return Tasks.forResult(null);
        }
    }

    @NonNull
    public Task<Void> sendEmailVerification() {
        synchronized (FirebaseAuth.LOCK) {
            if (FirebaseAuth.accountByUid(uid) == null) {
                return Tasks.forException(FirebaseAuth.userNotFound());
            }
            FirebaseAuth.recordMail("verify", email);
            return Tasks.forResult(null);
        }
    }

    /**
     * Only an EmailAuthCredential works here; any other credential throws ClassCastException
     * instead of failing the Task as the real SDK would.
     */
    @NonNull
    public Task<Void> reauthenticate(@NonNull AuthCredential credential) {
        synchronized (FirebaseAuth.LOCK) {
            FirebaseAuth.Account account = FirebaseAuth.accountByUid(uid);
            if (account == null) {
                return Tasks.forException(FirebaseAuth.userNotFound());
            }
            EmailAuthCredential emailCredential = (EmailAuthCredential) credential;
            if (!FirebaseAuth.normalize(emailCredential.email).equals(account.email)) {
                return Tasks.forException(new FirebaseAuthException("ERROR_USER_MISMATCH",
                        "The supplied credentials do not correspond to the previously signed in user."));
            }
            if (!account.password.equals(emailCredential.password)) {
                return Tasks.forException(FirebaseAuth.wrongPassword());
            }
            return Tasks.forResult(null);
        }
    }

    /**
     * This never asks for a recent sign-in; the real SDK can fail this with a recent-login error
     * when the last sign-in is old.
     */
    @NonNull
    public Task<Void> updatePassword(@NonNull String password) {
        synchronized (FirebaseAuth.LOCK) {
            FirebaseAuth.Account account = FirebaseAuth.accountByUid(uid);
            if (account == null) {
                return Tasks.forException(FirebaseAuth.userNotFound());
            }
            if (FirebaseAuth.isWeak(password)) {
                return Tasks.forException(FirebaseAuth.weakPassword());
            }
            account.password = password;
            return Tasks.forResult(null);
        }
    }
}
