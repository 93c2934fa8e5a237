package id.mimelio.sshtunnelmaker.ui.me.loggedout;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;


import com.google.firebase.auth.FirebaseAuth;

import id.mimelio.sshtunnelmaker.R;

import java.util.HashMap;

/**
 * Logged-out "me" screen: the login and register buttons both go through AuthClickListener, using
 * index 0 for login and 1 for register.
 */
public final class MeLoggedOutFragment extends Fragment {

    public final FirebaseAuth auth = FirebaseAuth.getInstance();
    public final View.OnClickListener loginClickListener = new AuthClickListener(0,this);
    public final View.OnClickListener registerClickListener = new AuthClickListener(1,this);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_me_logged_out, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        ((Button)findCachedView(R.id.btnLogin)).setOnClickListener(loginClickListener);
        ((Button)findCachedView(R.id.btnRegister)).setOnClickListener(registerClickListener);

    }

    @Override
    public void onResume() {
        super.onResume();

        // Already signed in: restart the host activity so it shows the logged-in state
        if (this.auth.getCurrentUser() != null) {
            // The activity is finished before its own intent is relaunched. The "FROM" extra is
            // written onto that same intent, so the new instance receives "LOGGED_OUT".
            requireActivity().finish();
            requireActivity().getIntent().putExtra("FROM","LOGGED_OUT");
            startActivity(requireActivity().getIntent());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The cache is emptied with the view so a recreated view never gets views from the old
        // hierarchy.
        if ( this.viewCache != null ) {
            this.viewCache.clear();
        }
    }

    public HashMap viewCache;

    /**
     * Looks up each id once and caches it. While there is no view it returns null without caching,
     * and a cached null is looked up again on the next call.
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
