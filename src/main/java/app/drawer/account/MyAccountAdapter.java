/*
 * Binds a list of profile maps to RecyclerView rows, one row per map, showing the map's "name"
 * entry and a radio button. The radio button is checked only when the saved active profile id
 * equals the row's "id" entry and the saved location is "my_account". Taps on the row and on the
 * radio button go to MyAccountTabClickListener. The row's more button opens
 * MyAccountItemMenuListener, which gets this adapter, the row holder and the position. The
 * constructor keeps the caller's list reference, so each bind reads whatever that list holds at
 * the time.
 */
package app.drawer.account;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import app.sshtunnel.ui.ConfigRepository;

import id.mimelio.sshtunnelmaker.App;
import id.mimelio.sshtunnelmaker.R;

import java.util.ArrayList;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

public final class MyAccountAdapter extends RecyclerView.Adapter {
    /**
     * The item menu listener calls deleteConfig on this store for the delete action.
     */
    public final ConfigRepository store = new ConfigRepository();
    public final ArrayList<Map<String, Object>> profiles;

    @Override
    public int getItemCount() {
        return this.profiles.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final MyAccountAdapter.MyAccountViewHolder rowHolder = (MyAccountAdapter.MyAccountViewHolder)holder;
        Intrinsics.checkNotNullParameter(holder, "holder");
        // Read from default preferences on every bind. With nothing saved, the id is "0" and the
        // location is "", so no row is checked because "" never equals "my_account".
        final String selectedProfileId = App.getDefaultPreferences().getString("active_profile_id", "0");
        final String selectedLocation = App.getDefaultPreferences().getString("active_profile_location", "");
        // One listener instance is set on both the row and its radio button, so a tap on either
        // runs the same handler.
        final MyAccountTabClickListener listener = new MyAccountTabClickListener(this, position, rowHolder);
        // String.valueOf turns a missing "name" entry into the text "null" instead of throwing.
        rowHolder.titleText.setText(String.valueOf(this.profiles.get(position).get("name")));
        rowHolder.itemView.setOnClickListener(listener);
        rowHolder.selectedRadio.setOnClickListener(listener);
        // Ids are compared as strings, so an Integer id 5 in the map gives "5" and matches a saved
        // "5".
        if(Intrinsics.areEqual(selectedProfileId, String.valueOf(this.profiles.get(position).get("id"))) && Intrinsics.areEqual(selectedLocation, "my_account")) {
            rowHolder.selectedRadio.setChecked(true);
        } else {
            // Unchecking explicitly is needed because a recycled holder may still show the checked
            // state of an earlier row.
            rowHolder.selectedRadio.setChecked(false);
        }

        // The listener captures the id and location read in this bind, so its checks use bind-time
        // values, not the values at click time.
        rowHolder.moreButton.setOnClickListener(new MyAccountItemMenuListener(this, rowHolder, position, selectedProfileId, selectedLocation));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_row_choose_profile, parent, false);
        Intrinsics.checkExpressionValueIsNotNull(view, "LayoutInflater.from(pare…e_profile, parent, false)");
        return new MyAccountAdapter.MyAccountViewHolder(view);
    }

    public MyAccountAdapter(ArrayList<Map<String, Object>> profiles) {
        this.profiles = profiles;
    }

    /**
     * Looks up the three child views of list_row_choose_profile once per holder. The casts throw
     * ClassCastException if the layout's views have other types.
     */
    public final class MyAccountViewHolder extends RecyclerView.ViewHolder {
        public RadioButton selectedRadio;
        public TextView titleText;
        public AppCompatImageView moreButton;

        public MyAccountViewHolder(View view) {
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
