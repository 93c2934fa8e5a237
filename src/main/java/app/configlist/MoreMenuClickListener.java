/*
 * Opens the overflow popup for one row, anchored on that row's more button, and routes the item
 * the user picks. Remove builds a confirmation dialog whose yes button runs DeleteConfirmListener
 * and whose no button cancels. Load reuses the adapter's showLoadConfirm. Both choices act on the
 * position given at bind time, and both need the adapter's context to be set already.
 */
package app.configlist;

import android.content.Context;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;

import id.mimelio.sshtunnelmaker.R;

import kotlin.jvm.internal.Intrinsics;

public final class MoreMenuClickListener implements View.OnClickListener {
   public final ConfListAdapter adapter;
   public final ConfListAdapter.ConfViewHolder viewHolder;
   public final int position;

   @Override
   public final void onClick(View view) {
      Intrinsics.checkNotNullParameter(view, "v");
      PopupMenu popup = new PopupMenu(view.getContext(), this.viewHolder.moreButton);
      popup.inflate(R.menu.menu_context_conf_shared);
      // The anonymous listener reads the outer adapter and position when an item is picked, not
      // when the popup is built.
      PopupMenu.OnMenuItemClickListener itemClickListener = new PopupMenu.OnMenuItemClickListener() {
         @Override
         public final boolean onMenuItemClick(MenuItem item) {
            Intrinsics.checkNotNullParameter(item, "item");
            switch(item.getItemId()) {
            case R.id.menu_context_conf_shared_delete: {
               ConfListAdapter confAdapter = MoreMenuClickListener.this.adapter;
               int confPosition = MoreMenuClickListener.this.position;
               Context dialogContext = confAdapter.context;
               // This has the same precondition as showLoadConfirm: a context that is still null
               // throws before the dialog is built.
               if (dialogContext == null) {
                  Intrinsics.throwNpe();
               }

               AlertDialog.Builder builder = new AlertDialog.Builder(dialogContext);
               builder.setTitle("Remove Configuration");
               // For an entry named office the message reads: Do you want to remove "office" from
               // your list?
               builder.setMessage(new StringBuilder("Do you want to remove \"").append(String.valueOf(confAdapter.configs.get(confPosition).get("name"))).append("\" from your list?").toString());
               builder.setPositiveButton(android.R.string.yes, new DeleteConfirmListener(confAdapter, confPosition));
               builder.setNegativeButton(android.R.string.no, CancelDialogListener.INSTANCE);
               builder.show();
               // The returned flag tells the popup whether the click was consumed; remove reports
               // false even though it has already shown its dialog.
               return false;
            }
            case R.id.menu_context_conf_shared_load_conf:
               ConfListAdapter.showLoadConfirm(MoreMenuClickListener.this.adapter, MoreMenuClickListener.this.position);
               return true;
            // Menu ids other than remove and load are passed on unhandled.
            default:
               return false;
            }
         }
      };
      popup.setOnMenuItemClickListener(itemClickListener);
      popup.show();
   }

   public MoreMenuClickListener(ConfListAdapter adapter, ConfListAdapter.ConfViewHolder viewHolder, int position) {
      this.adapter = adapter;
      this.viewHolder = viewHolder;
      this.position = position;
   }
}
