package app.garsanex.callbacks;

import android.widget.Toast;

import id.mimelio.sshtunnelmaker.ui.me.loggedin.myconfs.garsanex.GarsaNexActivity;

import com.google.android.gms.tasks.OnSuccessListener;

/**
 * Runs when an added configuration is stored. It shows a long toast and closes the editor.
 */
public final class SaveSuccessListener implements OnSuccessListener {
   public final GarsaNexActivity activity;

   @Override
   public void onSuccess(Object result) {
      Toast.makeText(this.activity.getBaseContext(), "Configuration saved successfully!", Toast.LENGTH_LONG).show();
      this.activity.finish();
   }

   public SaveSuccessListener(GarsaNexActivity activity) {
      this.activity = activity;
   }
}
