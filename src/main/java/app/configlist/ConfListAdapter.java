/*
 * Binds a list of configuration maps to RecyclerView rows, each showing the map's "name" entry,
 * with a row tap handler and an overflow button. A row tap, or choosing load in the overflow menu,
 * goes through showLoadConfirm, which asks for confirmation and passes the yes choice to
 * LoadConfirmListener. The context used for every dialog is captured in onCreateViewHolder, so
 * dialogs can only be built once at least one row has been created. The listeners read "id" and
 * "name" from the adapter's own list at a stored position.
 */
package app.configlist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import app.sshtunnel.ui.ConfigRepository;

import id.mimelio.sshtunnelmaker.R;

import java.util.List;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

public final class ConfListAdapter extends RecyclerView.Adapter {
   public Context context;
   public final List<Map<String, Object>> configs;
   public final ConfigRepository repository;

   /**
    * Static so that both the row click and the overflow menu can open the same dialog. For an
    * entry named office the message reads: Are you sure you want to load "office"?
    */
   public static final void showLoadConfirm(ConfListAdapter adapter, int position) {
      Context dialogContext = adapter.context;
      // context stays null until onCreateViewHolder has run once; in that case a
      // NullPointerException is thrown before any dialog is built.
      if (dialogContext == null) {
         Intrinsics.throwNpe();
      }

      AlertDialog.Builder builder = new AlertDialog.Builder(dialogContext);
      builder.setTitle("Load Configuration");
      // String.valueOf turns a missing or null name into the text "null" instead of failing.
      builder.setMessage(new StringBuilder("Are you sure you want to load \"").append(String.valueOf(adapter.configs.get(position).get("name"))).append("\"?").toString());
      builder.setPositiveButton(android.R.string.yes, new LoadConfirmListener(adapter, position));
      builder.setNegativeButton(android.R.string.no, DismissDialogListener.INSTANCE);
      builder.show();
   }

   @Override
   public int getItemCount() {
      return configs.size();
   }

   @Override
   public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      Intrinsics.checkNotNullParameter(holder, "myViewHolder");
      ConfListAdapter.ConfViewHolder viewHolder = (ConfListAdapter.ConfViewHolder)holder;
      viewHolder.titleView.setText(String.valueOf(this.configs.get(position).get("name")));
      // New listeners are created on every bind, so a recycled holder never keeps the handler from
      // its previous row.
      viewHolder.itemView.setOnClickListener(new ConfItemClickListener(this, viewHolder));
      // Unlike the row click, the menu listener keeps the position passed to this bind rather than
      // reading it at click time.
      viewHolder.moreButton.setOnClickListener(new MoreMenuClickListener(this, viewHolder, position));
   }

   @Override
   public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
      Intrinsics.checkNotNullParameter(viewGroup, "viewGroup");
      View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_row, viewGroup, false);
      // The parent's context is kept for later dialogs and toasts; it is refreshed each time a new
      // holder is created.
      this.context = viewGroup.getContext();
      Intrinsics.checkExpressionValueIsNotNull(itemView, "itemView");
      return new ConfListAdapter.ConfViewHolder(itemView);
   }

   public ConfListAdapter(List<? extends Map<String, ? extends Object>> configs) {
      // The incoming list is only cast, not copied, so the adapter reads the caller's list
      // directly.
      this.configs = (List<Map<String, Object>>) (List) configs;
      this.repository = new ConfigRepository();
   }

   /**
    * Looks up the title text and the more button once per inflated row, so binding does not search
    * the view tree again.
    */
   public final class ConfViewHolder extends RecyclerView.ViewHolder {
      public TextView titleView;
      public AppCompatImageView moreButton;

      public ConfViewHolder(View view) {
         super(view);
         View found = view.findViewById(R.id.txtTitle);
         Intrinsics.checkExpressionValueIsNotNull(found, "view.findViewById(R.id.txtTitle)");
         this.titleView = (TextView)found;
         found = view.findViewById(R.id.btnMore);
         Intrinsics.checkExpressionValueIsNotNull(found, "view.findViewById(R.id.btnMore)");
         this.moreButton = (AppCompatImageView)found;
      }
   }
}
