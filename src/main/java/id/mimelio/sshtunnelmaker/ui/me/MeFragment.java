/*
 * Picks which of three account screens fills the parent's view pager, based on the Firebase
 * sign-in state at the moment the view is created. onCreateView gets a fragment-scoped
 * AuthViewModel, registers this fragment as its model, and then calls one of the three
 * AuthListener callbacks through it. Each callback swaps a new child fragment into R.id.viewPager.
 * For a signed-in user, a Firestore snapshot listener with an AppUuidListener is also attached to
 * the user's document, and onDestroyView removes it.
 */
package id.mimelio.sshtunnelmaker.ui.me;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import app.ui.auth.AppUuidListener;
import app.ui.auth.AuthListener;
import app.ui.auth.AuthViewModel;

import id.mimelio.sshtunnelmaker.R;
import id.mimelio.sshtunnelmaker.ui.me.loggedin.MeLoggedInFragment;
import id.mimelio.sshtunnelmaker.ui.me.loggedinunverified.MeLoggedInUnverifiedFragment;
import id.mimelio.sshtunnelmaker.ui.me.loggedout.MeLoggedOutFragment;

import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.ListenerRegistration;

public final class MeFragment extends Fragment implements AuthListener {
    public AuthViewModel viewModel;
    /**
     * Set only when a user was signed in during onCreateView, so it stays null on the logged-out
     * path.
     */
    private ListenerRegistration appUuidRegistration;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_me, container, false);
        // The listener is set before the auth check because every branch below reports through
        // getModel(), so this fragment must already be registered.
        AuthViewModel authViewModel = new ViewModelProvider(this).get(AuthViewModel.class);
        this.viewModel = authViewModel;
        authViewModel.setModel(this);
        // Three outcomes. With no current user, the logged-out screen is shown. Otherwise
        // isEmailVerified() picks the logged-in screen when true and the unverified one when false.
        FirebaseUser currentUser = authViewModel.auth.getCurrentUser();
        if (currentUser == null) {
            authViewModel.getModel().onSignedOut();
        } else {
            // Registered before the verified check, so the user document is watched for verified
            // and unverified users alike; the handle is kept so onDestroyView can detach it.
            appUuidRegistration = authViewModel.session.getCurrentUserReference().addSnapshotListener(new AppUuidListener(authViewModel));
            if (currentUser.isEmailVerified()) {
                authViewModel.getModel().onSignedIn();
            } else {
                authViewModel.getModel().onAuthFailed();
            }
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Null when no user was signed in, because then no listener was added.
        if (appUuidRegistration != null) {
            appUuidRegistration.remove();
        }
    }

    @Override
    public void onSignedIn() {
        // Each of the three callbacks replaces whatever sits in R.id.viewPager of the parent
        // manager with a fresh fragment instance, so a repeated call swaps the screen rather than
        // adding one.
        FragmentManager fragmentManager = getParentFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.viewPager, new MeLoggedInFragment());
        transaction.commit();
    }

    @Override
    public void onAuthFailed() {
        FragmentManager fragmentManager = getParentFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.viewPager, new MeLoggedInUnverifiedFragment());
        transaction.commit();
    }

    @Override
    public void onSignedOut() {
        FragmentManager fragmentManager = getParentFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.viewPager, new MeLoggedOutFragment());
        transaction.commit();
    }
}
