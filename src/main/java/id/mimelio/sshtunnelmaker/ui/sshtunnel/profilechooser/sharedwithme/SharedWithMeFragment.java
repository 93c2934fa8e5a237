/*
 * Shows the profiles shared with the signed-in user by chaining a Firestore snapshot listener on
 * the view model's query, a LiveData in the view model, and an adapter over a list this fragment
 * owns.
 */
package id.mimelio.sshtunnelmaker.ui.sshtunnel.profilechooser.sharedwithme;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.drawer.shared.ProfileAdapter;
import app.drawer.shared.ProfileListViewModel;
import app.drawer.shared.SharedSnapshotListener;

import id.mimelio.sshtunnelmaker.R;

import java.util.ArrayList;
import java.util.Map;

/**
 * Lists the profiles other users shared with the signed-in user; a tap makes one the active
 * profile.
 */
public final class SharedWithMeFragment extends Fragment {

    /**
     * The adapter holds this exact list instance, so updates change it in place.
     */
    public ArrayList<Map<String, Object>> items = new ArrayList<>();
    public ProfileAdapter adapter = new ProfileAdapter(this.items);
    public ProfileListViewModel viewModel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.shared_with_me_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Scoped to this fragment, so it outlives a rebuilt view but not the fragment itself.
        viewModel = new ViewModelProvider(this).get(ProfileListViewModel.class);
        RecyclerView rvSharedWithMe = view.findViewById(R.id.rvSharedWithMe);
        rvSharedWithMe.setLayoutManager(new LinearLayoutManager(requireContext()));
        rvSharedWithMe.setItemAnimator(new DefaultItemAnimator());
        rvSharedWithMe.setAdapter(this.adapter);
        // The snapshot listener receives the view model, and the screen learns of new data through
        // viewModel.profiles below.
        viewModel.store.querySharedWithMe().addSnapshotListener(new SharedSnapshotListener(viewModel));
        viewModel.profiles.observe(getViewLifecycleOwner(), profiles -> {
            // Refilling in place keeps the adapter's reference valid; assigning a new list to
            // items would leave the adapter showing the old one.
            items.clear();
            items.addAll(profiles);
            // Every row is rebound, which also rereads the active profile for the radio buttons.
            adapter.notifyDataSetChanged();
        });
    }
}
