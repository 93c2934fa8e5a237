/*
 * Builds the configuration list when the view is created. It gets a MyConfsViewModel, points a
 * MyConfsAdapter at the myConfs list, and subscribes to the repository's owned-by-me query,
 * handing each snapshot and error to the view model's onEvent. The view model's confsLiveData is
 * observed through a MyConfsObserver that receives this fragment. The Firestore registration and
 * the view cache are both released in onDestroyView.
 */
package id.mimelio.sshtunnelmaker.ui.me.loggedin.myconfs;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.firestore.ListenerRegistration;

import app.ui.myconfs.list.MyConfsAdapter;
import app.ui.myconfs.list.MyConfsObserver;
import app.ui.myconfs.list.MyConfsViewModel;

import id.mimelio.sshtunnelmaker.R;
import id.mimelio.sshtunnelmaker.ui.me.loggedin.myconfs.garsanex.GarsaNexActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Lists the user's own configurations; the floating button opens GarsaNexActivity to add one.
 */
public final class MyConfsFragment extends Fragment {
    /**
     * Adapter over myConfs, recreated each time the view is created.
     */
    public MyConfsAdapter adapter;
    public MyConfsViewModel viewModel;
    public HashMap viewCache;
    private ListenerRegistration confsRegistration;
    /**
     * The adapter is given this list instance, so it shows whatever this list holds.
     */
    public ArrayList<Map<String, Object>> myConfs = new ArrayList<>();

    /**
     * Same lazy id-to-view lookup as the other screens. It returns null without caching while the
     * fragment has no view.
     */
    public View findCachedViewById(int id) {
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        View view = (View) viewCache.get(id);
        if (view == null) {
            View root = getView();
            if (root == null) {
                return null;
            }
            view = root.findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_conf_list, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the Firestore listener so that query snapshots stop reaching the view model
        // once this view is gone.
        confsRegistration.remove();
        if (this.viewCache != null) {
            this.viewCache.clear();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // ViewModelProvider(this) scopes the view model to the fragment, so it outlives view
        // recreation while the fragment itself lives.
        viewModel = new ViewModelProvider(this).get(MyConfsViewModel.class);
        adapter = new MyConfsAdapter(myConfs);
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        ((RecyclerView) findCachedViewById(R.id.listMyConfs)).setLayoutManager(manager);
        ((RecyclerView) findCachedViewById(R.id.listMyConfs)).setItemAnimator(new DefaultItemAnimator());
        ((RecyclerView) findCachedViewById(R.id.listMyConfs)).setAdapter(adapter);
        // Local copy captured by the snapshot lambda below.
        MyConfsViewModel model = viewModel;
        // The registration is stored so that onDestroyView can remove it. Each snapshot and error
        // is forwarded to the view model's onEvent unchanged.
        confsRegistration = model.repository.queryOwnedByMe().addSnapshotListener((value, error) -> model.onEvent(value, error));
        // Observing with the view lifecycle owner stops delivery when the view is destroyed, and
        // each new view registers a fresh observer.
        model.confsLiveData.observe(getViewLifecycleOwner(), new MyConfsObserver<>(this));
        ((FloatingActionButton) findCachedViewById(R.id.fabAdd)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                Intent intent = new Intent(MyConfsFragment.this.getContext(), GarsaNexActivity.class);
                // The intent carries the action "ADD" to GarsaNexActivity.
                intent.setAction("ADD");
                MyConfsFragment.this.startActivity(intent);
            }
        });
    }
}
