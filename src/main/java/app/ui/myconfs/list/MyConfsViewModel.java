package app.ui.myconfs.list;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestoreException;

import app.sshtunnel.ui.ConfigRepository;

import i.q.q_2;
import i.q.y;

import j.e.e.m.w;
import j.e.e.m.x;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class MyConfsViewModel extends y {
    public ConfigRepository repository = new ConfigRepository();
    public q_2<ArrayList<Map<String, Object>>> confsLiveData = new q_2<>();
    public Map<String, Object> currentConf;

    public ArrayList<Map<String, Object>> confs = new ArrayList<>();

    /**
     * Snapshot listener: an error is only logged and the last list is kept; a null snapshot
     * changes nothing.
     */
    public void onEvent(x snapshots, FirebaseFirestoreException error) {
        if (error != null) {
            error.printStackTrace();
        } else {
            if (snapshots == null) {
                return;
            }

            // Rebuilt from scratch on each event, so deleted documents drop out.
            this.confs.clear();

            Iterator<w> iters = snapshots.iterator();
            while (iters.hasNext()) {
                DocumentSnapshot snapshot = iters.next();
                // A fresh map per document; reusing one would make every entry the same object.
                this.currentConf = new HashMap<>();

                this.currentConf.put("id", snapshot.d());
                this.currentConf.put("name", snapshot.e("name"));
                this.currentConf.put("file", snapshot.e("file"));

                this.confs.add(this.currentConf);
            }

            // Publishes the same list object every time, not a copy.
            this.confsLiveData.j(this.confs);
        }
    }
}
