/*
 * Binds a list of profile maps to rows with a title and a radio button, and checks the one row
 * whose id and location match the active profile in the default preferences. The adapter holds the
 * caller's list itself, so its owner changes that list in place and then notifies.
 */
package app.drawer.shared;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import id.mimelio.sshtunnelmaker.App;
import id.mimelio.sshtunnelmaker.R;

import java.util.ArrayList;
import java.util.Map;

/**
 * Lists the profiles shared with the user, held as maps keyed by "name" and "id", and marks the
 * active one.
 */
public final class ProfileAdapter extends RecyclerView.Adapter<ProfileViewHolder> {
    public final ArrayList<Map<String, Object>> profiles;

    public ProfileAdapter(ArrayList<Map<String, Object>> profiles) {
        this.profiles = profiles;
    }

    @Override
    public int getItemCount() {
        return this.profiles.size();
    }

    @Override
    public void onBindViewHolder(ProfileViewHolder holder, int position) {
        // Read again on every bind, so a rebind after ActiveProfile.store shows the new choice;
        // with nothing stored the id is "0" and the location empty, and no row is checked.
        String selectedProfileId = App.getDefaultPreferences().getString("active_profile_id", "0");
        String selectedLocation = App.getDefaultPreferences().getString("active_profile_location", "");
        SharedTabClickListener listener = new SharedTabClickListener(this, position, holder);
        holder.txtTitle.setText(String.valueOf(this.profiles.get(position).get("name")));
        holder.itemView.setOnClickListener(listener);
        holder.radioSelected.setOnClickListener(listener);
        // Both parts must match: with active id "7" stored under location local, a shared row
        // whose id is also 7 stays unchecked. An absent name or id becomes the text "null".
        holder.radioSelected.setChecked(selectedProfileId.equals(String.valueOf(this.profiles.get(position).get("id")))
                && selectedLocation.equals("shared_with_me"));
    }

    @Override
    public ProfileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ProfileViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_row_choose_profile, parent, false));
    }
}
