/*
 * Looks up a row's radio button and title once, when the holder is made, so binding only sets
 * their state; the row's menu button is hidden for every shared row.
 */
package app.drawer.shared;

import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import id.mimelio.sshtunnelmaker.R;

/**
 * A row of the shared profile list.
 */
public final class ProfileViewHolder extends RecyclerView.ViewHolder {
    public RadioButton radioSelected;
    public TextView txtTitle;

    public ProfileViewHolder(View view) {
        super(view);
        this.radioSelected = (RadioButton) view.findViewById(R.id.radioSelected);
        this.txtTitle = (TextView) view.findViewById(R.id.txtTitle);
        // Shared rows have no item menu
        view.findViewById(R.id.btnMore).setVisibility(View.GONE);
    }
}
