package app.garsanex.callbacks;

import android.widget.EditText;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestoreException;

import app.sshtunnel.ui.ViewIds;

import id.mimelio.sshtunnelmaker.ui.me.loggedin.myconfs.garsanex.GarsaNexActivity;

import j.e.e.m.h_2;
import j.e.e.t.e0.b;

import java.util.Map;

import n.j.b.j_2;

/**
 * Fills the edit form from one configuration document. The name comes from the document itself;
 * the host, port, username and password come from the settings derived from its "file" value.
 */
public final class GarsaNexLoader<T> implements h_2 {
   public final GarsaNexActivity activity;

   public GarsaNexLoader(GarsaNexActivity activity) {
      this.activity = activity;
   }

   @Override
   public void a(Object result, FirebaseFirestoreException error) {
      DocumentSnapshot snapshot = (DocumentSnapshot) result;
      ((EditText)this.activity.findViewCached(ViewIds.txtName)).setText(String.valueOf(snapshot.c("name")));
      GarsaNexActivity confActivity = this.activity;
      // settings is stored on the activity first, because each of the four field reads below
      // derives its map from it again.
      confActivity.settings = b.B(confActivity.getBaseContext(), String.valueOf(snapshot.c("file")));
      Map hostSettings = j_2.a(this.activity.settings);
      ((EditText)this.activity.findViewCached(ViewIds.txtHost)).setText(String.valueOf(hostSettings != null ? hostSettings.get("pref_tunnel_host") : null));
      Map portSettings = j_2.a(this.activity.settings);
      ((EditText)this.activity.findViewCached(ViewIds.txtPort)).setText(String.valueOf(portSettings != null ? portSettings.get("pref_tunnel_port") : null));
      Map usernameSettings = j_2.a(this.activity.settings);
      ((EditText)this.activity.findViewCached(ViewIds.txtUsername)).setText(String.valueOf(usernameSettings != null ? usernameSettings.get("pref_tunnel_username") : null));
      Map passwordSettings = j_2.a(this.activity.settings);
      ((EditText)this.activity.findViewCached(ViewIds.txtPassword)).setText(String.valueOf(passwordSettings != null ? passwordSettings.get("pref_tunnel_password") : null));
   }
}
