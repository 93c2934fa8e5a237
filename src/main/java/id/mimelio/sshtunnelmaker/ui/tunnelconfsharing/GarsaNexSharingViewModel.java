/*
 * Keeps the list of users a configuration is shared with, and changes that list in Firestore.
 * getUsers listens to the configuration document and pushes its shared_with array to LiveData.
 * addUser and removeUser only write that array, and the listener then delivers the new contents.
 * Outcomes are reported through the navigator's showToast. setConfUid must be called before any of
 * these, because each one uses confUid.
 */
package id.mimelio.sshtunnelmaker.ui.tunnelconfsharing;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.ListenerRegistration;

import id.mimelio.sshtunnelmaker.FirestoreRepository;
import app.ui.base.BaseViewModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GarsaNexSharingViewModel extends BaseViewModel<GarsaNexSharingNavigator> {

    private FirestoreRepository firestoreRepository = new FirestoreRepository();
    private FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();

    /**
     * Emits the same userList instance on every update, so observers copy it rather than keep it.
     */
    private MutableLiveData<ArrayList<DocumentReference>> users = new MutableLiveData<>();
    /**
     * addUser's duplicate check also reads this list, so the check reflects the latest snapshot
     * received.
     */
    private ArrayList<DocumentReference> userList = new ArrayList<>();
    /**
     * Held so that the listener can be replaced in getUsers or removed in onCleared.
     */
    private ListenerRegistration usersRegistration;

    private String confUid;

    public void setConfUid(String confUid) {
        this.confUid = confUid;
    }

    LiveData<ArrayList<DocumentReference>> getUsers() {
        // Each call replaces the snapshot listener on the configuration document, and every
        // update rebuilds userList from scratch.
        if (usersRegistration != null) usersRegistration.remove();
        usersRegistration = firestoreRepository.getConfByUid(confUid).addSnapshotListener((docSnap, e) -> {
            userList.clear();
            // A missing document, or one without shared_with, yields an empty list rather than an
            // error.
            if (docSnap != null && docSnap.get("shared_with") != null)
                userList.addAll((ArrayList<DocumentReference>) docSnap.get("shared_with"));
            users.setValue(userList);
        });
        return users;
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // Stops the Firestore listener so it does not keep delivering after the view model is
        // gone.
        if (usersRegistration != null) usersRegistration.remove();
    }

    public void addUser(String username) {
        // When several documents match the username, only the first one is used.
        firestoreRepository.getUserByUsername(username).get().addOnSuccessListener(queryDocumentSnapshots -> {
            List<DocumentSnapshot> docList = queryDocumentSnapshots.getDocuments();

            if (docList.size() > 0) {
                DocumentSnapshot documentSnapshot = docList.get(0);
                // Blocks sharing with yourself by comparing the found document id with the
                // signed-in user's uid.
                if (documentSnapshot.getId().equals(firebaseAuth.getCurrentUser().getUid())) {
                    getModel().showToast("You can not add yourself!");
                } else {
                    // Local check against the last snapshot; arrayUnion also adds nothing if the
                    // reference is already in the array.
                    if (userList.contains(documentSnapshot.getReference())) {
                        getModel().showToast("User already on the list!");
                    } else {
                        Map<String, Object> newData = new HashMap<>();
                        newData.put("shared_with", FieldValue.arrayUnion(documentSnapshot.getReference()));

                        firestoreRepository.updateConf(confUid, newData)
                                .addOnSuccessListener(task ->
                                        getModel().showToast("User successfully added."))
                                .addOnFailureListener(e ->
                                        getModel().showToast("Failed to add user!"));
                    }
                }
            } else {
                getModel().showToast("User not found!");
            }
        }).addOnFailureListener(e ->
                getModel().showToast("Failed to get user!"));
    }

    public void removeUser(DocumentReference user) {
        Map<String, Object> newData = new HashMap<>();
        // arrayRemove deletes every occurrence of the reference; removing one that is not present
        // still succeeds.
        newData.put("shared_with", FieldValue.arrayRemove(user));

        firestoreRepository.updateConf(confUid, newData)
                .addOnSuccessListener(task ->
                        getModel().showToast("User has been successfully removed from the list."))
                .addOnFailureListener(e ->
                        getModel().showToast("Failed to remove user from the list!"));
    }
}
