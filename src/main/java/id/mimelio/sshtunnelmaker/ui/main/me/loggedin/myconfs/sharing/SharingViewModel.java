/*
 * Backs the sharing screen for one configuration, whose id comes from setConfUid. getUsers exposes
 * the document's shared_with array of user references as LiveData, kept current by a Firestore
 * snapshot listener. addUser looks up a user by username and appends the reference with
 * arrayUnion, and removeUser takes one out with arrayRemove. The new list comes back through that
 * listener, and the outcome of each action is reported through the navigator's showToast. setModel
 * and setConfUid must be called before getUsers or addUser.
 */
package id.mimelio.sshtunnelmaker.ui.main.me.loggedin.myconfs.sharing;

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

public class SharingViewModel extends BaseViewModel<SharingNavigator> {

    private String confUid;

    private FirestoreRepository firestoreRepository = new FirestoreRepository();
    private FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();

    /**
     * users is given the same userList instance each time. The list is changed in place, then set
     * again so observers are notified.
     */
    private MutableLiveData<ArrayList<DocumentReference>> users = new MutableLiveData<>();
    private ArrayList<DocumentReference> userList = new ArrayList<>();
    private ListenerRegistration usersRegistration;

    public SharingViewModel() {
    }

    public void setConfUid(String confUid) {
        this.confUid = confUid;
    }

    LiveData<ArrayList<DocumentReference>> getUsers() {
        // A live listener, replacing the previous call's, rebuilds userList on every change. A null
        // snapshot or a missing shared_with field yields an empty list.
        if (usersRegistration != null) usersRegistration.remove();
        usersRegistration = firestoreRepository.getConfByUid(confUid).addSnapshotListener((snapshot, e) -> {
            userList.clear();
            if (snapshot != null) {
                if(snapshot.get("shared_with") != null){
                    // The stored array elements are treated as DocumentReferences, which is what
                    // addUser writes.
                    userList.addAll((ArrayList<DocumentReference>) snapshot.get("shared_with"));
                }
            }
            users.setValue(userList);
        });
        return users;
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        if (usersRegistration != null) usersRegistration.remove();
    }

    /**
     * Only the first document returned by the username lookup is used.
     */
    public void addUser(String username) {
        firestoreRepository.getUserByUsername(username).get().addOnSuccessListener(usersSnapshots -> {
            List<DocumentSnapshot> docs = usersSnapshots.getDocuments();
            if (docs.size() > 0) {
                DocumentSnapshot firstDoc = docs.get(0);
                // Comparing the found document's id with the signed-in uid stops owners from
                // sharing with themselves.
                if (firstDoc.getId().equals(firebaseAuth.getCurrentUser().getUid())) {
                    getModel().showToast("You can not add yourself!");
                } else {
                    // This duplicate check uses the last list the listener delivered, so the user
                    // sees a message instead of a silent no-op.
                    if (userList.contains(firstDoc.getReference())) {
                        getModel().showToast("User already on the list!");
                    } else {

                        Map<String, Object> docData = new HashMap<>();
                        // arrayUnion adds the reference only if it is not already in shared_with.
                        docData.put("shared_with", FieldValue.arrayUnion(firstDoc.getReference()));

                        firestoreRepository.updateConf(confUid, docData).addOnSuccessListener(aVoid -> {
                            getModel().showToast("User successfully added.");
                        }).addOnFailureListener(e -> {
                            getModel().showToast("Failed to add user!");
                        });
                    }
                }
            } else {
                getModel().showToast("User not found!");
            }
        }).addOnFailureListener(e -> {
            getModel().showToast("Failed to get user!");
        });
    }

    /**
     * arrayRemove deletes every entry equal to the given reference. The live listener then
     * rebuilds userList without it.
     */
    public void removeUser(DocumentReference documentReference) {

        Map<String, Object> docData = new HashMap<>();
        docData.put("shared_with", FieldValue.arrayRemove(documentReference));

        firestoreRepository.updateConf(confUid, docData).addOnSuccessListener(aVoid ->
                getModel().showToast("User has been successfully removed from the list.")
        ).addOnFailureListener(e ->
                getModel().showToast("Failed to remove user from the list!")
        );

    }

}
