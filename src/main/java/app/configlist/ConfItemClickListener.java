/*
 * Row click handler that asks the adapter to confirm loading the configuration shown in the tapped
 * row.
 */
package app.configlist;

import android.view.View;

public final class ConfItemClickListener implements View.OnClickListener {
   public final ConfListAdapter.ConfViewHolder viewHolder;
   public final ConfListAdapter adapter;

   @Override
   public final void onClick(View view) {
      // The position is read from the holder when the click happens, so it reflects the row's
      // place in the list at that moment.
      ConfListAdapter.showLoadConfirm(this.adapter, this.viewHolder.getAdapterPosition());
   }

   public ConfItemClickListener(ConfListAdapter adapter, ConfListAdapter.ConfViewHolder viewHolder) {
      this.adapter = adapter;
      this.viewHolder = viewHolder;
   }
}
