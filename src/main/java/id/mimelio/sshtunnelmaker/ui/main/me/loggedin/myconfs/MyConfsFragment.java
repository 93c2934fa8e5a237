/*
 * Shows the user's configurations in a RecyclerView and opens the add screen from a floating
 * button. onCreateView creates an ObservableArrayList that MyConfListAdapter holds by reference,
 * then subscribes to the ViewModel's LiveData. On each emission the list contents are replaced and
 * the adapter is told that everything changed.
 */
package id.mimelio.sshtunnelmaker.ui.main.me.loggedin.myconfs;

import android.content.Intent;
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

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import id.mimelio.sshtunnelmaker.R;
import id.mimelio.sshtunnelmaker.SSHTMConstants;
import id.mimelio.sshtunnelmaker.ui.main.me.loggedin.myconfs.garsanex.GarsaNexActivity;

import java.util.Map;

/**
 * Lists the user's cloud configurations. The add button opens GarsaNexActivity with action
 * "ADD"; editing from the list uses "EDIT" plus CONF_ID.
 */
public class MyConfsFragment extends Fragment implements SSHTMConstants {

    private MyConfsViewModel viewModel;
    private ObservableList<Map<String, Object>> stmfConfs;
    private MyConfListAdapter adapterMyConfs;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_my_conf_list, container, false);

        // Scoped to this fragment, so the same ViewModel and its snapshot listener survive
        // configuration changes.
        viewModel = ViewModelProviders.of(this).get(MyConfsViewModel.class);

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.listMyConfs);

        // Created before the adapter, which keeps this exact instance, so later updates must
        // change its contents rather than replace it.
        stmfConfs = new ObservableArrayList<>();
        adapterMyConfs = new MyConfListAdapter(stmfConfs);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapterMyConfs);

        // Must run after the adapter is created, because the observer calls it.
        initSTMFConfs();

        final FloatingActionButton fabAdd = (FloatingActionButton) view.findViewById(R.id.fabAdd);

        fabAdd.setOnClickListener((View v) -> {
            Intent intent = new Intent(getContext(), GarsaNexActivity.class);
            intent.setAction("ADD");
            startActivity(intent);
        });

        return view;
    }

    private void initSTMFConfs() {
        // The observer is tied to the fragment's lifecycle, so emissions arrive only while the
        // fragment is at least started.
        viewModel.getMyConfs().observe(this, stmConfs -> {
            // Clearing and refilling keeps the list object the adapter holds, and copies the items
            // out of the ViewModel's reused list.
            stmfConfs.clear();
            stmfConfs.addAll(stmConfs);
            // notifyDataSetChanged redraws every row, which suits a full replacement of the
            // contents.
            adapterMyConfs.notifyDataSetChanged();
        });
    }
}
