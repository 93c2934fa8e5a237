/*
 * Binds a list of LocalProfile entities to RecyclerView rows that show each profile's name and a
 * radio button. The radio button is checked only for the profile whose id matches the saved active
 * id while the saved location is "local". Taps on the row and on the radio button go to
 * LocalTabClickListener. The more button goes to LocalProfileItemMenuListener, which receives the
 * adapter, holder, position and saved id, but not the location. The row layout is the same one the
 * my-account adapter uses. The list is the caller's own and is read at each bind.
 */
package app.drawer.local;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.repository.LocalProfileStore;

import id.mimelio.sshtunnelmaker.App;
import id.mimelio.sshtunnelmaker.R;
import id.mimelio.sshtunnelmaker.db.entity.LocalProfile;
import id.mimelio.sshtunnelmaker.ui.sshtunnel.profilechooser.local.LocalProfileItemMenuListener;

import java.util.ArrayList;

import kotlin.Lazy;

import kotlin.jvm.internal.Intrinsics;

import org.koin.java.KoinJavaComponent;

public final class LocalProfileAdapter extends RecyclerView.Adapter {

    /**
     * The caller's list, kept by reference; its indices are the positions that the click and menu
     * listeners store.
     */
    public final ArrayList<LocalProfile> profiles;
    // Koin-injected repository, resolved lazily
    public final Lazy<LocalProfileStore> repository = KoinJavaComponent.inject(LocalProfileStore.class);

    @Override
    public int getItemCount() {
        return this.profiles.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final LocalProfileAdapter.LocalProfileViewHolder rowHolder = (LocalProfileAdapter.LocalProfileViewHolder)holder;
        Intrinsics.checkNotNullParameter(holder, "holder");
        // Read on every bind. With nothing saved, the defaults "0" and "" never check a row, since
        // "" is not "local".
        final String selectedProfileId = App.getDefaultPreferences().getString("active_profile_id", "0");
        final String selectedLocation = App.getDefaultPreferences().getString("active_profile_location", "");
        // One listener instance serves the whole row and the radio button, so a tap on either has
        // the same effect.
        final LocalTabClickListener listener = new LocalTabClickListener(this, position, rowHolder);
        rowHolder.titleText.setText(this.profiles.get(position).name);
        rowHolder.itemView.setOnClickListener(listener);
        rowHolder.selectedRadio.setOnClickListener(listener);
        // The saved id is compared with the profile id, and the saved location must be exactly
        // "local"; a matching id saved for another location does not check this row.
        if(Intrinsics.areEqual(selectedProfileId, String.valueOf(this.profiles.get(position).id)) && Intrinsics.areEqual(selectedLocation, "local")) {
            rowHolder.selectedRadio.setChecked(true);
        } else {
            // The explicit uncheck resets a recycled holder that last showed a checked row.
            rowHolder.selectedRadio.setChecked(false);
        }

        // This listener gets the saved id from this bind but no location, unlike the my-account
        // menu listener.
        rowHolder.moreButton.setOnClickListener(new LocalProfileItemMenuListener(this, rowHolder, position, selectedProfileId));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_row_choose_profile, parent, false);
        Intrinsics.checkExpressionValueIsNotNull(view, "LayoutInflater.from(pare…e_profile, parent, false)");
        return new LocalProfileAdapter.LocalProfileViewHolder(view);
    }

    public LocalProfileAdapter(ArrayList<LocalProfile> profiles) {
        this.profiles = profiles;
    }

    /**
     * Looks up the same three views as MyAccountViewHolder. Each cast throws ClassCastException if
     * the layout gives a view of another type.
     */
    public final class LocalProfileViewHolder extends RecyclerView.ViewHolder {
        public RadioButton selectedRadio;
        public TextView titleText;
        public AppCompatImageView moreButton;

        public LocalProfileViewHolder(View view) {
            super(view);
            View child = view.findViewById(R.id.radioSelected);
            Intrinsics.checkExpressionValueIsNotNull(child, "view.findViewById(R.id.radioSelected)");

            this.selectedRadio = (RadioButton)child;
            child = view.findViewById(R.id.txtTitle);
            Intrinsics.checkExpressionValueIsNotNull(child, "view.findViewById(R.id.txtTitle)");
            this.titleText = (TextView)child;
            child = view.findViewById(R.id.btnMore);
            Intrinsics.checkExpressionValueIsNotNull(child, "view.findViewById(R.id.btnMore)");
            this.moreButton = (AppCompatImageView)child;
        }
    }
}
