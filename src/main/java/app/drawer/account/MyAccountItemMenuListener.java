/*
 * Handles the more button on a my-account profile row by showing a popup with delete and edit
 * actions for the profile at the stored position. Delete asks for confirmation. On yes, it clears
 * the active profile if that profile is the one being removed, then deletes the config by id
 * through the adapter's store. Edit starts GarsaNexActivity with action "EDIT" and the profile id
 * as an extra. Position, profile id and location are captured when the row is bound, and every
 * lookup reads adapter.profiles at that index when the action runs.
 */
package app.drawer.account;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import androidx.appcompat.app.AlertDialog;

import app.sshtunnel.ui.ActiveProfile;

import id.mimelio.sshtunnelmaker.R;
import id.mimelio.sshtunnelmaker.ui.me.loggedin.myconfs.garsanex.GarsaNexActivity;

import kotlin.jvm.internal.Intrinsics;

public final class MyAccountItemMenuListener implements View.OnClickListener {

    public final MyAccountAdapter adapter;
    public final MyAccountAdapter.MyAccountViewHolder holder;
    /**
     * Index into adapter.profiles fixed at bind time; the name and id below are read at this
     * index.
     */
    public final int position;
    /**
     * Active profile id and location read from preferences at bind time; only the delete handler
     * uses them.
     */
    public final String profileId;
    public final String location;

    @Override
    public final void onClick(final View view) {
        Intrinsics.checkExpressionValueIsNotNull(view, "view");
        PopupMenu menu = new PopupMenu(view.getContext(), this.holder.moreButton);
        menu.inflate(R.menu.menu_context_profile_chooser_my_account);
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            @Override
            public final boolean onMenuItemClick(MenuItem item) {
                Intrinsics.checkNotNullParameter(item, "item");
                switch(item.getItemId()) {
                    case R.id.menu_context_delete: {
                        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(view.getContext());
                        dialogBuilder.setTitle("Delete Profile");
                        StringBuilder builder = new StringBuilder();
                        // Read once for the message text; a map with no "name" entry shows "null"
                        // in quotes.
                        String profileName = String.valueOf(MyAccountItemMenuListener.this.adapter.profiles.get(MyAccountItemMenuListener.this.position).get("name"));
                        builder.append("Are you sure you want to delete \"")
                            .append(profileName)
                            .append("\"?");
                        dialogBuilder.setMessage(builder.toString());
                        dialogBuilder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int which) {
                                // The id is read from the list when yes is pressed, not when the
                                // dialog was opened.
                                String selectedId = String.valueOf(MyAccountItemMenuListener.this.adapter.profiles.get(MyAccountItemMenuListener.this.position).get("id"));
                                // The entry being deleted is the active profile
                                if(Intrinsics.areEqual(selectedId, MyAccountItemMenuListener.this.profileId) && Intrinsics.areEqual(MyAccountItemMenuListener.this.location, "my_account")) {
                                    // Runs only when both the id and the "my_account" location
                                    // match. For example, a saved "7"/"my_account" with row id "7"
                                    // clears the active profile, while "7"/"local" does not.
                                    ActiveProfile.clear();
                                }
                                // Deletion goes through the store by id; the adapter's own list is
                                // not changed here.
                                MyAccountItemMenuListener.this.adapter.store.deleteConfig(String.valueOf(MyAccountItemMenuListener.this.adapter.profiles.get(MyAccountItemMenuListener.this.position).get("id")));
                            }
                        });
                        // The shared listener only cancels the dialog, so "no" leaves the profile
                        // and the active selection unchanged.
                        dialogBuilder.setNegativeButton(android.R.string.no, CancelDialogListener.instance);
                        dialogBuilder.show();

                        return false;
                    }
                    case R.id.menu_context_edit: {
                        Intent intent = new Intent(view.getContext(), GarsaNexActivity.class);
                        intent.setAction("EDIT");

                        // The id is built with String.valueOf, the same way as the delete path,
                        // and sent as a String extra under "CONF_ID".
                        String confId = String.valueOf(MyAccountItemMenuListener.this.adapter.profiles.get(MyAccountItemMenuListener.this.position).get("id"));
                        intent.putExtra("CONF_ID", confId);
                        view.getContext().startActivity(intent);
                        return true;
                    }
                    default:
                        // Any other menu id is ignored and reported as not handled.
                        return false;
                }
            }
        });
        menu.show();
    }

    /**
     * A new instance is created on each bind, so these captured values always match the latest
     * bind of that row.
     */
    public MyAccountItemMenuListener(MyAccountAdapter adapter, MyAccountAdapter.MyAccountViewHolder holder, int position, String profileId, String location) {
        this.adapter = adapter;
        this.holder = holder;
        this.position = position;
        this.profileId = profileId;
        this.location = location;
    }
}
