package app.garsanex.callbacks;

import android.widget.Toast;

import com.google.android.gms.tasks.OnFailureListener;

import id.mimelio.sshtunnelmaker.ui.me.loggedin.myconfs.garsanex.GarsaNexActivity;

/**
 * Runs when saving a configuration fails: index 0 for adding, 1 for editing. It shows a long toast
 * and enables the save item again, which the save disabled.
 */
public final class SaveFailureListener implements OnFailureListener {
   public final int index;
   public final GarsaNexActivity activity;

   public SaveFailureListener(int index, GarsaNexActivity activity) {
      this.index = index;
      this.activity = activity;
   }

   @Override
   public void onFailure(Exception e) {
      Toast.makeText(this.activity.getBaseContext(), index == 0 ? "Failed to add configuration!" : "Failed to update configuration!", Toast.LENGTH_LONG).show();
      this.activity.saveMenuItem.setEnabled(true);
   }
}
