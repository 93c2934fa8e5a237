/*
 * Stores, updates and queries tunnel configuration documents in the Firestore collection
 * "stm_confs", and links them to the signed-in user's document in "stm_users". Writes return
 * Tasks, so callers learn of success or failure only by observing them. Queries are returned
 * without running, so callers can attach their own listeners. A config is owned through a "user"
 * reference field and shared through the "shared_with" array of user references. Every method that
 * reads the current user calls getCurrentUser() without a null check, so it needs someone signed
 * in.
 */
package app.sshtunnel.ui;

import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;

import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;
import java.util.Map;

public final class ConfigRepository {

    /**
     * Both clients are fetched once when the class loads and are shared by every instance.
     */
    public static final FirebaseFirestore firestore;
    public static final FirebaseAuth firebaseAuth;

    static {
        firestore = FirebaseFirestore.getInstance();

        firebaseAuth = FirebaseAuth.getInstance();
    }

    public final Task<DocumentReference> addConfig(Map<String, ? extends Object> data) {
        // Resolves to the newly written document once the write has completed
        return firestore.collection("stm_confs").add(data);
    }

    public final Task<Void> deleteConfig(String uid) {
        return firestore.collection("stm_confs").document(uid).delete();
    }

    public final Task<Void> updateConfig(String uid, Map<String, ? extends Object> data) {
        Intrinsics.checkParameterIsNotNull(uid, "uid");
        // Firestore update fails the Task if the document does not exist; it does not create the
        // document.
        return firestore.collection("stm_confs").document(uid).update((Map<String, Object>) data);
    }

    /**
     * Takes only the current user out of this config's sharing list and leaves any other entries
     * in place.
     */
    public final Task<Void> removeSharedUser(String uid) {
        HashMap<String, Object> data = new HashMap<>();
        // arrayRemove drops every element equal to this reference, and does nothing if the
        // reference is not in the array.
        data.put("shared_with", FieldValue.arrayRemove(
                firestore.collection("stm_users").document(firebaseAuth.getCurrentUser().getUid())));
        return firestore.collection("stm_confs").document(uid).update(data);
    }

    public final DocumentReference getConfigDocument(String uid) {
        Intrinsics.checkParameterIsNotNull(uid, "uid");
        return firestore.collection("stm_confs").document(uid);
    }

    public final Query querySharedWithMe() {
        // The match is on DocumentReference equality, so "shared_with" must hold user references,
        // not uid strings.
        DocumentReference userReference = firestore.collection("stm_users").document(firebaseAuth.getCurrentUser().getUid());
        return firestore.collection("stm_confs")
                .whereArrayContains("shared_with", userReference);
    }

    public final Query queryOwnedByMe() {
        DocumentReference userReference = firestore.collection("stm_users").document(firebaseAuth.getCurrentUser().getUid());
        // Owned configs are matched by the "user" reference field, not by any entry in
        // "shared_with".
        return firestore.collection("stm_confs").whereEqualTo("user", userReference);
    }

    public final DocumentReference getCurrentUserReference() {
        return firestore.collection("stm_users").document(firebaseAuth.getCurrentUser().getUid());
    }
}
