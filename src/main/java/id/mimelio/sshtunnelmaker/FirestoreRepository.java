/*
 * Wraps the Firestore and Firebase Auth singletons and hands out references, queries and write
 * tasks for the stm_* collections. It performs no reads itself: callers attach listeners to the
 * returned Task, Query or DocumentReference. Every method that looks up the current user's
 * document requires a signed-in user, because getCurrentUser() returns null when nobody is signed
 * in. The user's document is keyed by the auth uid, and configuration documents point back to it
 * by DocumentReference rather than by uid string.
 */
package id.mimelio.sshtunnelmaker;

import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.SetOptions;

import java.util.HashMap;
import java.util.Map;

public class FirestoreRepository {

    private FirebaseFirestore db;
    private FirebaseAuth firebaseAuth;

    public FirestoreRepository() {
        db = FirebaseFirestore.getInstance();
        firebaseAuth = FirebaseAuth.getInstance();
    }

    /**
     * Returns the whole stm_providers collection, with no filter applied.
     */
    public CollectionReference getFentaFen() {
        return db.collection("stm_providers");
    }


    public Task<Void> setAppUuid(String appUUID) {
        Map<String, Object> map = new HashMap<>();
        map.put("app_uuid", appUUID);

        // A merge write creates the user document if it is absent and keeps any fields other than
        // app_uuid.
        return db.collection("stm_users")
                .document(firebaseAuth.getCurrentUser().getUid())
                .set(map, SetOptions.merge());
    }


    /**
     * Matches configurations whose user field holds a DocumentReference to this user's document; a
     * plain uid string stored there would not match.
     */
    public Query getMyConfs() {
        DocumentReference userRef = db.collection("stm_users")
                .document(firebaseAuth.getCurrentUser().getUid());

        return db.collection("stm_confs")
                .whereEqualTo("user", userRef);
    }

    public DocumentReference getConfByUid(String confId) {
        return db.collection("stm_confs").document(confId);
    }


    public Query getConfsSharedWithMe() {
        DocumentReference userRef = db.collection("stm_users")
                .document(firebaseAuth.getCurrentUser().getUid());

        // Matches configurations whose shared_with array contains this user's document reference.
        return db.collection("stm_confs")
                .whereArrayContains("shared_with", userRef);
    }

    public Query getUserByUsername(String username) {
        return db.collection("stm_users").whereEqualTo("username", username);
    }

    public DocumentReference getUserDetails() {
        return db.collection("stm_users").document(firebaseAuth.getCurrentUser().getUid());
    }

    public DocumentReference getUsernameExceptionList() {
        return db.collection("stm_exceptions").document("username");
    }


    public Task<Void> saveNewUserDetails(Map<String, Object> map) {
        return db.collection("stm_users")
                .document(firebaseAuth.getCurrentUser().getUid())
                .set(map, SetOptions.merge());
    }

    /**
     * update() fails when the document does not exist, unlike the merge writes above.
     */
    public Task<Void> updateConf(String confId, Map<String, Object> map) {
        return db.collection("stm_confs")
                .document(confId)
                .update(map);
    }

}
