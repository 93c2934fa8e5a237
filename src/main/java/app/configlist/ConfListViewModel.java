/*
 * Turns Firestore query snapshots into a list of maps with "id", "name" and "file" entries and
 * publishes that list through configsLiveData for observers.
 */
package app.configlist;

import com.google.firebase.firestore.FirebaseFirestoreException;

import app.sshtunnel.ui.ConfigRepository;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ConfListViewModel extends ViewModel {
   public Map<String, Object> currentConf;
   public ConfigRepository repository = new ConfigRepository();
   public MutableLiveData<ArrayList<Map<String, Object>>> configsLiveData = new MutableLiveData<>();
   public ArrayList<Map<String, Object>> configs = new ArrayList<>();

   public void onConfigsChanged(QuerySnapshot configList, FirebaseFirestoreException e) {
      // On a listener error the previous list and the LiveData value are left unchanged.
      if (e != null) {
         return;
      }
      // The list is cleared before the null check, so a null snapshot empties it without
      // publishing anything.
      this.configs.clear();
      if (configList != null) {
         for (QueryDocumentSnapshot configSnapshot : configList) {
            // A fresh map is built for each document, so currentConf ends up holding the last
            // document's entry.
            this.currentConf = new HashMap<>();
            this.currentConf.put("id", configSnapshot.getId());
            this.currentConf.put("name", configSnapshot.get("name"));
            this.currentConf.put("file", configSnapshot.get("file"));
            this.configs.add(this.currentConf);
         }
         // setValue must be called on the main thread, as LiveData requires.
         this.configsLiveData.setValue(this.configs);
      }
   }
}
