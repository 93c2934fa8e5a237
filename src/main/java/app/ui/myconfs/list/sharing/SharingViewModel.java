/*
 * Manages the share list of one config, identified by confId, which add and remove pass to
 * updateConfig. onSharedUsersChanged mirrors the config's shared_with array into sharedUsers and
 * publishes it. findUserByUsername looks up a user whose document handleUserQuery then adds with
 * an array union, and removeSharedUser drops a reference with an array remove. Each lookup or
 * update outcome is reported as text through the MessageSink that getModel returns.
 */
package app.ui.myconfs.list.sharing;

import androidx.lifecycle.MutableLiveData;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.QuerySnapshot;

import app.sshtunnel.ui.ConfigRepository;
import app.ui.base.BaseViewModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SharingViewModel extends BaseViewModel<MessageSink> {

    public String confId;

    public ConfigRepository repository = new ConfigRepository();
    public FirebaseAuth auth = FirebaseAuth.getInstance();
    public MutableLiveData<ArrayList<DocumentReference>> sharedUsersLiveData = new MutableLiveData<>();
    /**
     * Holds the last known shared_with list; handleUserQuery checks duplicates against it, so the
     * check is only as current as the last snapshot.
     */
    public ArrayList<DocumentReference> sharedUsers = new ArrayList<>();

    public void findUserByUsername(String username) {
        ConfigRepository configRepository;
        configRepository = this.repository;

        if(configRepository != null) {
            // Queries the stm_users collection through ConfigRepository's static firestore for
            // documents whose username equals the given text exactly.
            Task<QuerySnapshot> query = ConfigRepository.firestore.collection("stm_users").whereEqualTo("username", username).get();
            query.addOnSuccessListener(TaskExecutors.MAIN_THREAD, this::handleUserQuery);
            query.addOnFailureListener(TaskExecutors.MAIN_THREAD, exception -> getModel().showMessage("Failed to get user!"));

        } else {
            throw null;
        }
    }

    public void handleUserQuery(QuerySnapshot snapshots) {
        ArrayList<DocumentSnapshot> list;

        // Only the first matching document is used; an empty result reports that the user was not
        // found.
        list = (ArrayList) snapshots.getDocuments();

        if (list.size() > 0) {
            DocumentSnapshot snapshot = list.get(0);

            // The user document's id is compared with the signed-in user's uid, so adding one's
            // own account is refused.
            if (snapshot.getId().equals(auth.getCurrentUser().getUid())) {
                getModel().showMessage("You can not add yourself!");
            } else if (this.sharedUsers.contains(snapshot.getReference())) {
                getModel().showMessage("User already on the list!");
            } else {
                HashMap data = new HashMap();

                // arrayUnion adds the reference only if shared_with lacks it, so a repeated add
                // leaves the stored array unchanged.
                data.put("shared_with", FieldValue.arrayUnion(snapshot.getReference()));

                Task<Void> update = this.repository.updateConfig(this.confId, data);
                update.addOnSuccessListener(TaskExecutors.MAIN_THREAD, (Void aVoid) -> getModel().showMessage("User successfully added."));
                update.addOnFailureListener(TaskExecutors.MAIN_THREAD, exception -> getModel().showMessage("Failed to add user!"));
            }
        } else {
            getModel().showMessage("User not found!");
        }
    }

    public void onSharedUsersChanged(DocumentSnapshot snapshot, FirebaseFirestoreException exception) {
        ArrayList<DocumentReference> list;
        // Cleared first, so a null snapshot or a missing shared_with field publishes an empty
        // list; the exception argument is not read.
        this.sharedUsers.clear();

        if (snapshot != null) {
            list = (ArrayList<DocumentReference>)snapshot.get("shared_with");

            if (list != null) {
                this.sharedUsers.addAll(list);
            }
        }

        this.sharedUsersLiveData.setValue(SharingViewModel.this.sharedUsers);
    }

    public void removeSharedUser(DocumentReference document) {
        Map<String, Object> map = new HashMap<>();
        // arrayRemove removes every element of shared_with equal to this reference.
        map.put("shared_with", FieldValue.arrayRemove(document));

        Task<Void> update = this.repository.updateConfig(this.confId, map);
        update.addOnSuccessListener(TaskExecutors.MAIN_THREAD, (Void aVoid) -> getModel().showMessage("User has been successfully removed from the list."));
        update.addOnFailureListener(TaskExecutors.MAIN_THREAD, exception -> getModel().showMessage("Failed to remove user from the list!"));
    }
}
