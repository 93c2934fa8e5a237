/*
 * Shows the configurations shared with the signed-in user in a RecyclerView. onCreateView builds
 * the list and its adapter, then subscribes to the view model's LiveData. Each emission replaces
 * the list contents and refreshes the adapter.
 */
package id.mimelio.sshtunnelmaker.ui.main.me.loggedin.sharedwithme;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.ObservableArrayList;
import androidx.databinding.ObservableList;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import id.mimelio.sshtunnelmaker.R;
import id.mimelio.sshtunnelmaker.SSHTMConstants;

import java.util.Map;

public class ConfsSharedWithMeFragment extends Fragment implements SSHTMConstants {

    private ConfsSharedWithMeViewModel viewModel;

    private ConfsSharedWithMeListAdapter adapterConfsSharedWithMe;

    /**
     * The adapter holds this same instance, so once it is handed over it is changed only by
     * clearing and refilling it.
     */
    private ObservableList<Map<String, Object>> stmfConfs;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View fragmentView = inflater.inflate(R.layout.fragment_confs_shared_with_me, container, false);

        // Scoped to this fragment, so the same view model and its Firestore listener are kept
        // across recreations of the fragment's view.
        viewModel = ViewModelProviders.of(this).get(ConfsSharedWithMeViewModel.class);

        RecyclerView recyclerView = fragmentView.findViewById(R.id.listConfsSharedWithMe);

        // Configurations Shared with Me
        stmfConfs = new ObservableArrayList<>();
        adapterConfsSharedWithMe = new ConfsSharedWithMeListAdapter(stmfConfs);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapterConfsSharedWithMe);
        // Nested scrolling is turned off so the list does not take scroll gestures for itself.
        recyclerView.setNestedScrollingEnabled(false);

        initSTMFConfs();

        return fragmentView;
    }

    private void initSTMFConfs() {
        // The fragment is the lifecycle owner, so updates stop when it is destroyed. The lambda's
        // parameter shadows the field, which is why the field is reached through this.
        viewModel.getConfsSharedWithMe().observe(this, stmfConfs -> {
            this.stmfConfs.clear();
            this.stmfConfs.addAll(stmfConfs);

            // A full refresh, since the whole list was replaced rather than edited item by item.
            adapterConfsSharedWithMe.notifyDataSetChanged();
        });
    }

}
