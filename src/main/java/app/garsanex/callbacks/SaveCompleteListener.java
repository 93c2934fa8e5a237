/*
 * Success handler for updating an existing configuration: it shows a long confirmation toast and
 * then finishes the editor activity.
 */
package app.garsanex.callbacks;

import android.widget.Toast;

import id.mimelio.sshtunnelmaker.ui.me.loggedin.myconfs.garsanex.GarsaNexActivity;

import com.google.android.gms.tasks.OnSuccessListener;

public final class SaveCompleteListener implements OnSuccessListener {
   public final GarsaNexActivity activity;

   @Override
   public void onSuccess(Object result) {
      Toast.makeText(this.activity.getBaseContext(), "Configuration saved successfully!", Toast.LENGTH_LONG).show();
      this.activity.finish();
   }

   public SaveCompleteListener(GarsaNexActivity activity) {
      this.activity = activity;
   }
}
