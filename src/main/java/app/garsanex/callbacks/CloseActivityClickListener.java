/*
 * Click handler that finishes the activity passed to its constructor; it keeps no other state and
 * does nothing else when clicked.
 */
package app.garsanex.callbacks;

import android.view.View;

import id.mimelio.sshtunnelmaker.ui.me.loggedin.myconfs.garsanex.GarsaNexActivity;

public final class CloseActivityClickListener implements View.OnClickListener {
   public final GarsaNexActivity activity;

   @Override
   public final void onClick(View view) {
      this.activity.finish();
   }

   public CloseActivityClickListener(GarsaNexActivity activity) {
      this.activity = activity;
   }
}
