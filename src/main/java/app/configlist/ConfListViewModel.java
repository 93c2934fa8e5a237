package app.configlist;

import com.google.firebase.firestore.FirebaseFirestoreException;

import app.sshtunnel.ui.ConfigRepository;

import i.q.q_2;
import i.q.y;

import j.e.e.m.w;
import j.e.e.m.x;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds the shared configurations and publishes them through configsLiveData each time the
 * snapshot listener fires.
 */
public class ConfListViewModel extends y {
   public Map<String, Object> currentConf;
   public ConfigRepository repository = new ConfigRepository();
   public q_2<ArrayList<Map<String, Object>>> configsLiveData = new q_2<>();
   public ArrayList<Map<String, Object>> configs = new ArrayList<>();

   /**
    * On error the previous list is kept. On a null result the list is cleared but not republished.
    */
   public void onConfigsChanged(x configList, FirebaseFirestoreException e) {
      if (e != null) {
         return;
      }
      this.configs.clear();
      if (configList != null) {
         for (w configSnapshot : configList) {
            // A fresh map is needed for each document; reusing one would make every list entry the
            // same object.
            this.currentConf = new HashMap<>();
            this.currentConf.put("id", configSnapshot.d());
            this.currentConf.put("name", configSnapshot.e("name"));
            this.currentConf.put("file", configSnapshot.e("file"));
            this.configs.add(this.currentConf);
         }
         // The same ArrayList instance is posted each time, so observers get one list that is
         // changed in place.
         this.configsLiveData.j(this.configs);
      }
   }
}
