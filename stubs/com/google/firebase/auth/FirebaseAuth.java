/*
 * Stand-in for com.google.firebase.auth.FirebaseAuth (firebase-auth, not served here).
 *
 * E-mail/password accounts live in memory for the life of the process: a static map of accounts
 * (uid, address, password, verified flag). Passwords are checked for real; a wrong password, an
 * unknown address, a used address or a weak password fails the returned Task with a
 * FirebaseAuthException (a FirebaseAuthUserCollisionException for a used address). Tasks are the
 * real play-services-tasks ones (Tasks.forResult / Tasks.forException), so listeners added without
 * an executor run on the main thread.
 *
 * No mail is sent. An account's e-mail-verified flag is false until a test calls
 * setEmailVerifiedForTest; a signed-in FirebaseUser sees the new flag after reload() or a new
 * sign-in, like the real SDK. Main code must not call the *ForTest members.
 */
package com.google.firebase.auth;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

public class FirebaseAuth {
    static final Object LOCK = new Object();
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    private static final String ID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    /** Accounts by lower-cased e-mail address. */
    private static final Map<String, Account> ACCOUNTS = new HashMap<>();
    /** "verify:<address>" and "reset:<address>" for each mail the real service would send. */
    private static final List<String> SENT_EMAILS = Collections.synchronizedList(new ArrayList<>());
    private static FirebaseAuth instance;

    /**
     * This is never persisted, so a new process always starts signed out, whereas the real SDK
     * restores the last signed-in user.
     */
    private FirebaseUser currentUser;

    static final class Account {
        final String uid;
        final String email;
        String password;
        boolean emailVerified;

        Account(String uid, String email, String password) {
            this.uid = uid;
            this.email = email;
            this.password = password;
        }
    }

    private FirebaseAuth() {
    }

    @NonNull
    public static FirebaseAuth getInstance() {
        // Always works here, whereas the real getInstance throws when no default FirebaseApp has
        // been initialized.
        synchronized (LOCK) {
            if (instance == null) {
                instance = new FirebaseAuth();
            }
            return instance;
        }
    }

    @Nullable
    public FirebaseUser getCurrentUser() {
        synchronized (LOCK) {
            return currentUser;
        }
    }

    @NonNull
    public Task<AuthResult> createUserWithEmailAndPassword(@NonNull String email, @NonNull String password) {
        synchronized (LOCK) {
            String key = normalize(email);
            if (!EMAIL.matcher(key).matches()) {
                // Every Task from this class is already complete when returned, though its
                // listeners are still called later, on the main thread; the real SDK completes
                // them only after a server round trip.
                return Tasks.forException(invalidEmail());
            }
            if (ACCOUNTS.containsKey(key)) {
                return Tasks.forException(new FirebaseAuthUserCollisionException("ERROR_EMAIL_ALREADY_IN_USE",
                        "The email address is already in use by another account."));
            }
            if (isWeak(password)) {
                return Tasks.forException(weakPassword());
            }
            Account account = new Account(newUid(), key, password);
            ACCOUNTS.put(key, account);
            return Tasks.forResult(signIn(account));
        }
    }

    @NonNull
    public Task<AuthResult> signInWithEmailAndPassword(@NonNull String email, @NonNull String password) {
        synchronized (LOCK) {
            String key = normalize(email);
            if (!EMAIL.matcher(key).matches()) {
                return Tasks.forException(invalidEmail());
            }
            Account account = ACCOUNTS.get(key);
            if (account == null) {
                return Tasks.forException(userNotFound());
            }
            if (!account.password.equals(password)) {
                return Tasks.forException(wrongPassword());
            }
            return Tasks.forResult(signIn(account));
        }
    }

    public void signOut() {
        synchronized (LOCK) {
            currentUser = null;
        }
    }

    @NonNull
    public Task<Void> sendPasswordResetEmail(@NonNull String email) {
        synchronized (LOCK) {
            String key = normalize(email);
            if (!EMAIL.matcher(key).matches()) {
                return Tasks.forException(invalidEmail());
            }
            if (!ACCOUNTS.containsKey(key)) {
                return Tasks.forException(userNotFound());
            }
            SENT_EMAILS.add("reset:" + key);
            return Tasks.forResult(null);
        }
    }

    // ---- test-only members (never called by the app) ----

    /** Forgets every account and sent mail and signs out. */
    public static void resetForTest() {
        synchronized (LOCK) {
            ACCOUNTS.clear();
            SENT_EMAILS.clear();
            if (instance != null) {
                instance.currentUser = null;
            }
        }
    }

    /** Marks the account's address as verified, as if the user had opened the verification link. */
    public void setEmailVerifiedForTest(@NonNull String email) {
        synchronized (LOCK) {
            Account account = ACCOUNTS.get(normalize(email));
            if (account == null) {
                throw new IllegalArgumentException("No account for " + email);
            }
            account.emailVerified = true;
        }
    }

    /** The mails the real service would have sent, oldest first: "verify:<address>", "reset:<address>". */
    @NonNull
    public List<String> getSentEmailsForTest() {
        synchronized (SENT_EMAILS) {
            return new ArrayList<>(SENT_EMAILS);
        }
    }

    // ---- shared with FirebaseUser ----

    @Nullable
    static Account accountByUid(String uid) {
        for (Account account : ACCOUNTS.values()) {
            if (account.uid.equals(uid)) {
                return account;
            }
        }
        return null;
    }

    static void recordMail(String kind, String email) {
        SENT_EMAILS.add(kind + ":" + email);
    }

    static boolean isWeak(String password) {
        return password == null || password.length() < 6;
    }

    /**
     * These all fail with a plain FirebaseAuthException, whereas the real SDK uses subclasses:
     * FirebaseAuthWeakPasswordException, or FirebaseAuthInvalidCredentialsException for a wrong
     * password, or FirebaseAuthInvalidUserException for an unknown user, so instanceof checks for
     * those never match here.
     */
    static FirebaseAuthException weakPassword() {
        return new FirebaseAuthException("ERROR_WEAK_PASSWORD",
                "The given password is invalid. [ Password should be at least 6 characters ]");
    }

    static FirebaseAuthException wrongPassword() {
        return new FirebaseAuthException("ERROR_WRONG_PASSWORD",
                "The password is invalid or the user does not have a password.");
    }

    static FirebaseAuthException userNotFound() {
        return new FirebaseAuthException("ERROR_USER_NOT_FOUND",
                "There is no user record corresponding to this identifier. The user may have been deleted.");
    }

    static String normalize(String email) {
        return email == null ? "" : email.trim().toLowerCase(Locale.ROOT);
    }

    /**
     * The real SDK fails a badly formatted address with FirebaseAuthInvalidCredentialsException;
     * here it is a plain FirebaseAuthException.
     */
    private static FirebaseAuthException invalidEmail() {
        return new FirebaseAuthException("ERROR_INVALID_EMAIL",
                "The email address is badly formatted.");
    }

    private AuthResult signIn(Account account) {
        final FirebaseUser user = new FirebaseUser(account);
        currentUser = user;
        return new AuthResult() {
            @Override
            public FirebaseUser getUser() {
                return user;
            }
        };
    }

    private static String newUid() {
        StringBuilder sb = new StringBuilder(28);
        for (int i = 0; i < 28; i++) {
            sb.append(ID_CHARS.charAt(RANDOM.nextInt(ID_CHARS.length())));
        }
        return sb.toString();
    }
}
