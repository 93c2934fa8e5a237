/*
 * Each tap builds a fresh popup menu anchored to the holder's more button and shows it. The config
 * is chosen by the row position read when an item is picked. That position goes to a
 * DeleteConfListener behind a confirmation, to the adapter's showLoadDialog, or into the CONF_ID
 * extra of an activity start. The adapter supplies the configs list, the context set when its rows
 * were created, and the repository used for deletion.
 */
package app.ui.myconfs.list;

import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import id.mimelio.sshtunnelmaker.R;
import id.mimelio.sshtunnelmaker.ui.me.loggedin.myconfs.sharing.SharingActivity;
import id.mimelio.sshtunnelmaker.ui.me.loggedin.myconfs.garsanex.GarsaNexActivity;

/**
 * Opens the row's popup menu at the more button, offering delete, edit, load and private sharing
 * for the config at the row's position when an item is picked.
 */
public final class ConfMenuClickListener implements View.OnClickListener {

    /**
     * Source of the configs list, context and repository shared with the other row listeners.
     */
    public final MyConfsAdapter adapter;
    /**
     * A holder may show different rows over time, so the position is always read from it at pick
     * time and never stored here.
     */
    public final MyConfsAdapter.ConfViewHolder holder;

    @Override
    public final void onClick(View view) {
        Intrinsics.checkNotNullParameter(view, "v");
        // The adapter registers this listener only on the holder's more button, so the anchor is
        // the tapped view itself.
        PopupMenu popupMenu = new PopupMenu(view.getContext(), holder.moreButton);

        popupMenu.inflate(R.menu.menu_context_myconf);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public final boolean onMenuItemClick(MenuItem item) {
                Intent intent;
                Context context;
                // The row's position is read now, not at bind time; a row no longer
                // in the list does nothing.
                final int position = holder.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) return false;
                Intrinsics.checkNotNullParameter(item, "item");
                switch(item.getItemId()) {
                    case R.id.menu_context_delete:
                        final MyConfsAdapter adapter = ConfMenuClickListener.this.adapter;
                        // The message quotes the config's name; String.valueOf turns a missing
                        // name into the text null.
                        AlertDialog.Builder builder = new AlertDialog.Builder(adapter.context);
                        builder.setTitle("Delete Configuration");
                        StringBuilder sb = new StringBuilder();

                        sb.append("Are you sure you want to delete \"");
                        sb.append(String.valueOf(adapter.configs.get(position).get("name")));
                        sb.append("\"?");
                        builder.setMessage(sb.toString());

                        // DeleteConfListener keeps this position, so the config deleted is
                        // whichever sits at that index when yes is pressed.
                        builder.setPositiveButton(android.R.string.yes, new DeleteConfListener(adapter, position));

                        builder.setNegativeButton(android.R.string.no, DeleteCancelListener.INSTANCE);

                        builder.show();
                        return false;
                    case R.id.menu_context_edit:
                        intent = new Intent(ConfMenuClickListener.this.adapter.context, GarsaNexActivity.class);
                        // The EDIT action plus the CONF_ID extra, the id converted with
                        // String.valueOf, are what the editor activity receives.
                        intent.setAction("EDIT");
                        intent.putExtra("CONF_ID", String.valueOf(ConfMenuClickListener.this.adapter.configs.get(position).get("id")));
                        context = ConfMenuClickListener.this.adapter.context;

                        // The context is set only in the adapter's onCreateViewHolder; if it is
                        // null, throwNpe raises a NullPointerException instead of starting
                        // anything.
                        if(context != null)
                            context.startActivity(intent);
                        else
                            Intrinsics.throwNpe();
                        return true;
                    case R.id.menu_context_myconf_load_conf:
                        // Same confirmation as a row tap.
                        MyConfsAdapter.showLoadDialog(ConfMenuClickListener.this.adapter, position);
                        return true;
                    case R.id.menu_context_myconf_private_sharing:
                        // Unlike edit, no action is set; only the CONF_ID extra is passed.
                        intent = new Intent(ConfMenuClickListener.this.adapter.context, SharingActivity.class);

                        intent.putExtra("CONF_ID", String.valueOf(ConfMenuClickListener.this.adapter.configs.get(position).get("id")));
                        context = ConfMenuClickListener.this.adapter.context;

                        if(context != null)
                            context.startActivity(intent);
                        else
                            Intrinsics.throwNpe();
                        return true;
                }
                // Any other item id is left unhandled.
                return false;
            }
        });

        popupMenu.show();

    }

    public ConfMenuClickListener(MyConfsAdapter adapter, MyConfsAdapter.ConfViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }
}
