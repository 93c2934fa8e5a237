package app.configlist;

import android.content.Context;
import android.view.MenuItem;
import android.view.View;

import i.b.q.m0;

import id.mimelio.sshtunnelmaker.R;

import kotlin.jvm.internal.Intrinsics;

/**
 * Opens the row's overflow menu, anchored on its more button. Remove and load both act on the
 * position captured at bind time, which can be stale if the list changed since binding.
 */
public final class MoreMenuClickListener implements View.OnClickListener {
   public final ConfListAdapter adapter;
   public final ConfListAdapter.ConfViewHolder viewHolder;
   public final int position;

   @Override
   public final void onClick(View view) {
      if (view == null) {
         Intrinsics.checkNotNullParameter(null, "v");
      }

      m0 popup = new m0(view.getContext(), this.viewHolder.moreButton);
      new i.b.p.f_2(popup.a_5).inflate(R.menu.menu_context_conf_shared, popup.b);
      m0.b itemClickListener = new m0.b() {
         @Override
         public final boolean onMenuItemClick(MenuItem item) {
            if (item == null) {
               Intrinsics.checkNotNullParameter(null, "item");
            }

            switch(item.getItemId()) {
            // Removal asks first, and the dialog names the entry so the user sees which
            // configuration leaves their list.
            case R.id.menu_context_conf_shared_delete: {
               ConfListAdapter confAdapter = MoreMenuClickListener.this.adapter;
               int confPosition = MoreMenuClickListener.this.position;
               Context dialogContext = confAdapter.context;
               if (dialogContext == null) {
                  Intrinsics.throwNpe();
               }

               i.b.k.i_2.a builder = new i.b.k.i_2.a(dialogContext);
               builder.a.f = "Remove Configuration";
               builder.a.h = new StringBuilder("Do you want to remove \"").append(String.valueOf(confAdapter.configs.get(confPosition).get("name"))).append("\" from your list?").toString();
               builder.d(android.R.string.yes, new DeleteConfirmListener(confAdapter, confPosition));
               builder.b(android.R.string.no, CancelDialogListener.INSTANCE);
               builder.f();
               return false;
            }
            // Load goes through the same confirmation as a row tap.
            case R.id.menu_context_conf_shared_load_conf:
               ConfListAdapter.showLoadConfirm(MoreMenuClickListener.this.adapter, MoreMenuClickListener.this.position);
               return true;
            default:
               return false;
            }
         }
      };
      popup.e = itemClickListener;
      if (!popup.d.f()) {
         throw new IllegalStateException("MenuPopupHelper cannot be used without an anchor");
      }
   }

   public MoreMenuClickListener(ConfListAdapter adapter, ConfListAdapter.ConfViewHolder viewHolder, int position) {
      this.adapter = adapter;
      this.viewHolder = viewHolder;
      this.position = position;
   }
}
