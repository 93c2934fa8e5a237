/*
 * Turns a Firestore query snapshot into a list of maps with keys id, name and file, one per
 * document, and publishes it through confsLiveData.
 */
package app.ui.myconfs.list;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestoreException;

import app.sshtunnel.ui.ConfigRepository;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class MyConfsViewModel extends ViewModel {
    public ConfigRepository repository = new ConfigRepository();
    public MutableLiveData<ArrayList<Map<String, Object>>> confsLiveData = new MutableLiveData<>();
    /**
     * Holds the map built last in onEvent.
     */
    public Map<String, Object> currentConf;

    public ArrayList<Map<String, Object>> confs = new ArrayList<>();

    /**
     * An error is only printed and a null snapshot is ignored; in both cases confs and the
     * LiveData keep their last value.
     */
    public void onEvent(QuerySnapshot snapshots, FirebaseFirestoreException error) {
        if (error != null) {
            error.printStackTrace();
        } else {
            if (snapshots == null) {
                return;
            }

            // Cleared and refilled in place, so the same list object is published every time.
            this.confs.clear();

            Iterator<QueryDocumentSnapshot> iters = snapshots.iterator();
            while (iters.hasNext()) {
                DocumentSnapshot snapshot = iters.next();
                this.currentConf = new HashMap<>();

                this.currentConf.put("id", snapshot.getId());
                this.currentConf.put("name", snapshot.get("name"));
                this.currentConf.put("file", snapshot.get("file"));

                this.confs.add(this.currentConf);
            }

            // LiveData.setValue must be called on the main thread.
            this.confsLiveData.setValue(this.confs);
        }
    }
}
