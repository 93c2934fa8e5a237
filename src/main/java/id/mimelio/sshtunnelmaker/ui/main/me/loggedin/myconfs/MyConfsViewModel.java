/*
 * Turns the repository's Firestore query into LiveData holding maps with "id", "name" and "file"
 * keys. getMyConfs and onCleared share one listener registration, so only one listener is active
 * at a time, and it is removed when the ViewModel is cleared.
 */
package id.mimelio.sshtunnelmaker.ui.main.me.loggedin.myconfs;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import id.mimelio.sshtunnelmaker.FirestoreRepository;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MyConfsViewModel extends ViewModel {

    private FirestoreRepository fRepository = new FirestoreRepository();
    private MutableLiveData<ArrayList<Map<String, Object>>> stmfConfs = new MutableLiveData<>();
    /**
     * Reused for every snapshot; MyConfsFragment copies its items into its own list on each
     * emission.
     */
    private ArrayList<Map<String, Object>> stmfConfList = new ArrayList<>();
    /**
     * Holds only the map most recently built inside the snapshot loop.
     */
    private Map<String, Object> stmfConf;
    private ListenerRegistration confsRegistration;

    /**
     * Each call replaces the snapshot listener on the repository query and returns the same
     * LiveData. On error the last value stays as it was. The same ArrayList is cleared, refilled
     * and posted each time.
     */
    LiveData<ArrayList<Map<String, Object>>> getMyConfs() {

        if (confsRegistration != null) confsRegistration.remove();
        confsRegistration = fRepository.getMyConfs().addSnapshotListener((QuerySnapshot value, FirebaseFirestoreException e) -> {
            if (e != null) {
                e.printStackTrace();
                return;
            }
            if (value != null) {
                stmfConfList.clear();
                for (QueryDocumentSnapshot doc : value) {
                    stmfConf = new HashMap<>();
                    // The document id is stored under "id", which the list adapter uses to load,
                    // share, edit and delete.
                    stmfConf.put("id", doc.getId());
                    stmfConf.put("name", doc.getString("name"));
                    stmfConf.put("file", doc.getString("file"));
                    stmfConfList.add(stmfConf);
                }
                // Firestore calls snapshot listeners on the main thread by default, which setValue
                // requires.
                stmfConfs.setValue(stmfConfList);
            }
        });

        return stmfConfs;
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // Stops the query listener once the ViewModel is cleared.
        if (confsRegistration != null) confsRegistration.remove();
    }
}
