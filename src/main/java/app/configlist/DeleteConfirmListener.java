/*
 * Yes-button handler of the remove dialog: it reads the "id" of the entry at the stored position
 * and passes its text form to the repository's removeSharedUser.
 */
package app.configlist;

import android.content.DialogInterface;

public final class DeleteConfirmListener implements DialogInterface.OnClickListener {
   public final ConfListAdapter adapter;
   public final int position;

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      Object id = this.adapter.configs.get(this.position).get("id");
      this.adapter.repository.removeSharedUser(String.valueOf(id));
   }

   public DeleteConfirmListener(ConfListAdapter adapter, int position) {
      this.adapter = adapter;
      this.position = position;
   }
}
