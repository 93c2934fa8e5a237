/*
 * Lists the configurations returned by the repository's querySharedWithMe query. Each view
 * creation builds a fresh observable list and adapter and subscribes to that query. It also
 * observes the view model's configsLiveData, and updateConfs copies each delivered list into the
 * adapter's list.
 */
package id.mimelio.sshtunnelmaker.ui.me.loggedin.sharedwithme;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.ObservableArrayList;
import androidx.databinding.ObservableList;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.firestore.ListenerRegistration;

import app.configlist.ConfListAdapter;
import app.configlist.ConfListViewModel;

import id.mimelio.sshtunnelmaker.R;

import java.util.ArrayList;
import java.util.Map;

public class ConfsSharedWithMeFragment extends Fragment {
    public ConfListViewModel viewModel;
    public ObservableList<Map<String, Object>> sharedConfs;
    public ConfListAdapter adapter;
    private ListenerRegistration confsRegistration;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_confs_shared_with_me, container, false);
        // Scoped to the fragment, so the same view model serves a recreated view.
        viewModel = new ViewModelProvider(this).get(ConfListViewModel.class);

        RecyclerView recyclerView = view.findViewById(R.id.listConfsSharedWithMe);
        // Replaced on every onCreateView; the adapter built next holds this instance, and
        // updateConfs fills it.
        sharedConfs = new ObservableArrayList<>();
        adapter = new ConfListAdapter(sharedConfs);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        // Turns off nested scrolling, so a scrolling parent does not coordinate its scroll with
        // this list.
        recyclerView.setNestedScrollingEnabled(false);

        // Registered on every onCreateView and removed in onDestroyView. Snapshots reach
        // updateConfs through the view model's configsLiveData.
        confsRegistration = viewModel.repository.querySharedWithMe()
                .addSnapshotListener((snapshot, error) -> viewModel.onConfigsChanged(snapshot, error));

        // Tied to the view lifecycle, so the observer is removed at onDestroyView and a recreated
        // view does not collect a second one.
        viewModel.configsLiveData.observe(getViewLifecycleOwner(), this::updateConfs);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        confsRegistration.remove();
    }

    @SuppressWarnings("unchecked")
    public void updateConfs(ArrayList configs) {
        sharedConfs.clear();
        sharedConfs.addAll(configs);
        adapter.notifyDataSetChanged();
    }
}
