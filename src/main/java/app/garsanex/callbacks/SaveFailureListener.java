/*
 * Reports a failed save of a configuration from GarsaNexActivity; any mode other than 0 gets the
 * update message.
 */
package app.garsanex.callbacks;

import android.widget.Toast;

import com.google.android.gms.tasks.OnFailureListener;

import id.mimelio.sshtunnelmaker.ui.me.loggedin.myconfs.garsanex.GarsaNexActivity;

/**
 * Runs when saving a configuration fails: mode 0 for adding, 1 for editing. It shows a long toast
 * and enables the save item again, which the save disabled.
 */
public final class SaveFailureListener implements OnFailureListener {
   public final int mode;
   public final GarsaNexActivity activity;

   public SaveFailureListener(int mode, GarsaNexActivity activity) {
      this.mode = mode;
      this.activity = activity;
   }

   @Override
   public void onFailure(Exception e) {
      // The toast uses the activity's base context. saveMenuItem is read at failure time, so it
      // must be set by then.
      Toast.makeText(this.activity.getBaseContext(), mode == 0 ? "Failed to add configuration!" : "Failed to update configuration!", Toast.LENGTH_LONG).show();
      this.activity.saveMenuItem.setEnabled(true);
   }
}
