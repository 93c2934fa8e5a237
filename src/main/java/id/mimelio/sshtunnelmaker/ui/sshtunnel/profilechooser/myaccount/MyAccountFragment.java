/*
 * Shows profiles in a vertical RecyclerView. The view model's profilesLiveData drives the list:
 * each update replaces the contents of items and redraws the adapter. The results of
 * queryOwnedByMe go to a snapshot listener built on the same view model. Views come from an id
 * cache that is emptied when the view is destroyed.
 */
package id.mimelio.sshtunnelmaker.ui.sshtunnel.profilechooser.myaccount;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;


import app.drawer.account.MyAccountAdapter;
import app.drawer.account.MyAccountSnapshotListener;
import app.drawer.account.MyAccountViewModel;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;

import id.mimelio.sshtunnelmaker.R;
import id.mimelio.sshtunnelmaker.ui.me.loggedin.myconfs.garsanex.GarsaNexActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Lists the profiles from MyAccountViewModel. The add button opens GarsaNexActivity with action
 * "ADD".
 */
public final class MyAccountFragment extends Fragment {

    /**
     * items is the same list object passed to the adapter, so it is refilled in place and never
     * reassigned.
     */
    public ArrayList<Map<String, Object>> items = new ArrayList();
    public MyAccountAdapter adapter = new MyAccountAdapter(this.items);
    public MyAccountViewModel viewModel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.my_account_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Scoped to this fragment, so the view model survives configuration changes for as long as
        // the fragment does.
        this.viewModel = new ViewModelProvider(this).get(MyAccountViewModel.class);
        RecyclerView rvMyAccount = (RecyclerView) findCachedView(R.id.rvMyAccount);
        // throws if the fragment is not attached to an activity
        requireActivity();
        // vertical, not reversed
        rvMyAccount.setLayoutManager(new LinearLayoutManager(requireActivity(), LinearLayoutManager.VERTICAL, false));
        ((RecyclerView) findCachedView(R.id.rvMyAccount)).setItemAnimator(new DefaultItemAnimator());
        ((RecyclerView) findCachedView(R.id.rvMyAccount)).setAdapter(this.adapter);
        // Registered each time the view is created; the listener receives the view model, not this
        // fragment.
        this.viewModel.store.queryOwnedByMe().addSnapshotListener(new MyAccountSnapshotListener(this.viewModel));
        // Tied to the view lifecycle, so updates stop once the view is destroyed and a recreated
        // view observes afresh.
        this.viewModel.profilesLiveData.observe(getViewLifecycleOwner(), new Observer<ArrayList<Map<String, Object>>>() {
            @Override
            public final void onChanged(ArrayList<Map<String, Object>> profiles) {
                // Clear then addAll keeps the list object the adapter was built with;
                // notifyDataSetChanged redraws every row, since no finer change is known.
                MyAccountFragment.this.items.clear();
                MyAccountFragment.this.items.addAll(profiles);
                MyAccountFragment.this.adapter.notifyDataSetChanged();
            }
        });
        ((FloatingActionButton) findCachedView(R.id.fabAdd)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                Intent intent = new Intent(MyAccountFragment.this.requireContext(), GarsaNexActivity.class);
                intent.setAction("ADD");
                MyAccountFragment.this.startActivity(intent);
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if ( this.viewCache != null ) {
            // Dropping the cached views keeps a later view from being handed references to the
            // destroyed one.
            this.viewCache.clear();
        }
    }

    public HashMap viewCache;

    /**
     * While the view is null it returns null without caching; a cached null is looked up again next time.
     */
    public View findCachedView(int id) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }

        View view = (View) viewCache.get(id);
        if (view == null) {
            if (getView() == null) {
                return null;
            }
            view = getView().findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }
}
