/*
 * Keeps a live Firestore listener on the query for configurations shared with the current user.
 * Each result is published through LiveData as a list of maps holding id, name and file. Only one
 * listener is kept at a time, and it is removed when the view model is cleared.
 */
package id.mimelio.sshtunnelmaker.ui.main.me.loggedin.sharedwithme;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.QueryDocumentSnapshot;

import id.mimelio.sshtunnelmaker.FirestoreRepository;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ConfsSharedWithMeViewModel extends ViewModel {

    private FirestoreRepository firestoreRepository;

    private MutableLiveData<ArrayList<Map<String, Object>>> stmfConfs;
    /**
     * One list instance is reused: each snapshot clears and refills it before it is published
     * again.
     */
    private ArrayList<Map<String, Object>> stmfConfList;
    private Map<String, Object> stmfConf;
    private ListenerRegistration confsRegistration;

    public ConfsSharedWithMeViewModel() {
        firestoreRepository = new FirestoreRepository();

        stmfConfs = new MutableLiveData<>();
        stmfConfList = new ArrayList<>();
    }

    LiveData<ArrayList<Map<String, Object>>> getConfsSharedWithMe() {
        // Removing the old registration first means repeated calls, such as one per fragment view,
        // leave a single listener.
        if (confsRegistration != null) confsRegistration.remove();
        confsRegistration = firestoreRepository.getConfsSharedWithMe()
            .addSnapshotListener((queryDocumentSnapshots, e) -> {
                if (e != null) {
                    // On error nothing is published, so observers keep the last list.
                    return;
                }

                stmfConfList.clear();

                if (queryDocumentSnapshots != null) {
                    for (QueryDocumentSnapshot document : queryDocumentSnapshots) {
                        stmfConf = new HashMap<>();
                        stmfConf.put("id", document.getId());
                        stmfConf.put("name", document.getString("name"));
                        stmfConf.put("file", document.getString("file"));

                        stmfConfList.add(stmfConf);
                    }
                    // setValue is called even though the list instance is the same, so observers
                    // are notified each time. A null snapshot clears the list without publishing
                    // it.
                    stmfConfs.setValue(stmfConfList);
                }
            });

        return stmfConfs;
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // Stops Firestore updates once no owner uses this view model.
        if (confsRegistration != null) confsRegistration.remove();
    }

}
