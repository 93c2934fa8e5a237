/*
 * Yes-button handler of the load dialog: it stores the entry at the saved position as the active
 * profile through ActiveProfile.store, tagged "shared_with_me", then shows a long confirmation
 * toast.
 */
package app.configlist;

import android.content.DialogInterface;
import android.widget.Toast;

import app.sshtunnel.ui.ActiveProfile;

public final class LoadConfirmListener implements DialogInterface.OnClickListener {
   public final ConfListAdapter adapter;
   public final int position;

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      Object id = this.adapter.configs.get(this.position).get("id");
      // String.valueOf turns a missing id or name into the text "null" rather than failing.
      ActiveProfile.store(String.valueOf(id), String.valueOf(this.adapter.configs.get(this.position).get("name")), "shared_with_me");
      Toast.makeText(this.adapter.context, "Configuration loaded successfully!", Toast.LENGTH_LONG).show();
   }

   public LoadConfirmListener(ConfListAdapter adapter, int position) {
      this.adapter = adapter;
      this.position = position;
   }
}
