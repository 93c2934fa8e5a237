package app.ui.myconfs.list.sharing;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.internal.zzp;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestoreException;

import app.sshtunnel.ui.ConfigRepository;
import app.ui.base.BaseViewModel;

import i.q.q_2;

import j.e.b.b.l.e;
import j.e.b.b.l.f_2;
import j.e.b.b.l.h0;
import j.e.b.b.l.h_2;
import j.e.b.b.l.j_2;
import j.e.e.m.g_2;
import j.e.e.m.k_2;
import j.e.e.m.x;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Manages which users the config confId is shared with and reports every outcome through
 * MessageSink.
 */
public class SharingViewModel extends BaseViewModel<MessageSink> {

    /**
     * Must be set before adding or removing users; every update targets this id.
     */
    public String confId;

    public ConfigRepository repository = new ConfigRepository();
    public FirebaseAuth auth = FirebaseAuth.getInstance();
    public q_2<ArrayList<g_2>> sharedUsersLiveData = new q_2<>();
    public ArrayList<g_2> sharedUsers = new ArrayList<>();

    /**
     * Looks up users in "stm_users" by exact username; a failed query shows a message instead of
     * throwing.
     */
    public void findUserByUsername(String username) {
        ConfigRepository configRepository;
        configRepository = this.repository;

        if(configRepository != null) {
            h_2<x> task = ConfigRepository.db.a("stm_users").g("username", username).c();
            h0<x> query = (h0) task;
            query.g(j_2.a, (f_2<x>) this::handleUserQuery);
            query.e(j_2.a, (e) exception -> ((MessageSink)getModel()).showMessage("Failed to get user!"));

        } else {
            throw null;
        }
    }

    /**
     * Only the first match is used if several documents share a username.
     */
    public void handleUserQuery(x snapshots) {
        ArrayList<DocumentSnapshot> list;

        list = (ArrayList) snapshots.g();

        // An empty result shows "User not found!" and changes nothing.
        if (list.size() > 0) {
            DocumentSnapshot snapshot = list.get(0);

            // An id matching the one held by auth is rejected, as is a user already in
            // sharedUsers; only then is the config updated.
            if (snapshot.d().equals(((zzp)auth.f).f.e)) {
                ((MessageSink)getModel()).showMessage("You can not add yourself!");
            } else if (this.sharedUsers.contains(new g_2(snapshot.b, snapshot.a_5))) {
                ((MessageSink)getModel()).showMessage("User already on the list!");
            } else {
                HashMap data = new HashMap();

                g_2 userRef = new g_2(snapshot.b, snapshot.a_5);

                data.put("shared_with", (new k_2.b(Arrays.asList(new Object[]{userRef}))));

                h_2<Void> task = this.repository.updateConfig(this.confId, data);
                h0<Void> update = (h0) task;
                update.g(j_2.a, (f_2<Void>) (Void aVoid) -> ((MessageSink)getModel()).showMessage("User successfully added."));
                update.e(j_2.a, (e) exception -> ((MessageSink)getModel()).showMessage("Failed to add user!"));
            }
        } else {
            ((MessageSink)getModel()).showMessage("User not found!");
        }
    }

    /**
     * The exception argument is ignored; a null snapshot or a missing shared_with field publishes
     * an empty list.
     */
    public void onSharedUsersChanged(DocumentSnapshot snapshot, FirebaseFirestoreException exception) {
        ArrayList<g_2> list;
        // Cleared first so users removed elsewhere disappear.
        this.sharedUsers.clear();

        if (snapshot != null) {
            list = (ArrayList<g_2>)snapshot.c("shared_with");

            if (list != null) {
                list = (ArrayList<g_2>) snapshot.c("shared_with");
                this.sharedUsers.addAll(list);
            }
        }

        this.sharedUsersLiveData.j(SharingViewModel.this.sharedUsers);
    }

    /**
     * Sends the reference for shared_with through the repository; sharedUsers changes only when
     * the next snapshot arrives.
     */
    public void removeSharedUser(g_2 document) {
        Map<String, Object> map = new HashMap<>();
        map.put("shared_with", new k_2.a(Arrays.asList(new Object[]{document})));

        h_2<Void> task = this.repository.updateConfig(this.confId, map);
        h0<Void> update = (h0) task;
        update.g(j_2.a, (f_2<Void>) (Void aVoid) -> ((MessageSink) getModel()).showMessage("User has been successfully removed from the list."));
        update.e(j_2.a, (e) exception -> ((MessageSink) getModel()).showMessage("Failed to remove user from the list!"));
    }
}
