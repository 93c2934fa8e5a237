/*
 * Fills the GarsaNexActivity edit form from a Firestore document each time the listener fires. The
 * name field is set straight from the document. The "file" field is decoded by
 * Utils.decodeConfFromCloud into the activity's settings, and the host, port, username and
 * password fields are then copied from that map.
 */
package app.garsanex.callbacks;

import android.widget.EditText;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestoreException;

import id.mimelio.sshtunnelmaker.R;

import id.mimelio.sshtunnelmaker.ui.me.loggedin.myconfs.garsanex.GarsaNexActivity;

import id.mimelio.sshtunnelmaker.utils.Utils;

import java.util.Map;

import kotlin.jvm.internal.TypeIntrinsics;

public final class GarsaNexLoader implements EventListener<DocumentSnapshot> {
   public final GarsaNexActivity activity;

   public GarsaNexLoader(GarsaNexActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onEvent(DocumentSnapshot snapshot, FirebaseFirestoreException error) {
      // An error or a deleted document leaves the form as it is.
      if (error != null || snapshot == null || !snapshot.exists()) return;
      ((EditText)this.activity.findViewCached(R.id.txtName)).setText(String.valueOf(snapshot.get("name")));
      // Each event replaces any settings decoded by an earlier event.
      this.activity.settings = Utils.decodeConfFromCloud(this.activity.getBaseContext(), String.valueOf(snapshot.get("file")));
      // asMutableMap only casts, so when settings is null, or a key is absent, the field shows the
      // text "null".
      Map hostSettings = TypeIntrinsics.asMutableMap(this.activity.settings);
      ((EditText)this.activity.findViewCached(R.id.txtHost)).setText(String.valueOf(hostSettings != null ? hostSettings.get("pref_tunnel_host") : null));
      Map portSettings = TypeIntrinsics.asMutableMap(this.activity.settings);
      ((EditText)this.activity.findViewCached(R.id.txtPort)).setText(String.valueOf(portSettings != null ? portSettings.get("pref_tunnel_port") : null));
      Map usernameSettings = TypeIntrinsics.asMutableMap(this.activity.settings);
      ((EditText)this.activity.findViewCached(R.id.txtUsername)).setText(String.valueOf(usernameSettings != null ? usernameSettings.get("pref_tunnel_username") : null));
      Map passwordSettings = TypeIntrinsics.asMutableMap(this.activity.settings);
      ((EditText)this.activity.findViewCached(R.id.txtPassword)).setText(String.valueOf(passwordSettings != null ? passwordSettings.get("pref_tunnel_password") : null));
   }
}
