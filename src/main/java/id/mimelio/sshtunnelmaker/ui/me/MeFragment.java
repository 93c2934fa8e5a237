package id.mimelio.sshtunnelmaker.ui.me;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.BackStackRecord;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import app.ui.auth.AuthListener;
import app.sshtunnel.ui.screens.me.MeViewModel;
import app.sshtunnel.ui.screens.me.UserReloadListener;

import id.mimelio.sshtunnelmaker.R;
import id.mimelio.sshtunnelmaker.ui.me.loggedin.MeLoggedInFragment;
import id.mimelio.sshtunnelmaker.ui.me.loggedinunverified.MeLoggedInUnverifiedFragment;
import id.mimelio.sshtunnelmaker.ui.me.loggedout.MeLoggedOutFragment;

import j.e.e.g.d;

public final class MeFragment extends Fragment implements AuthListener {
    public MeViewModel viewModel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_me, container, false);
        // The listener is set before the auth check because every branch below reports through
        // getListener(), so this fragment must already be registered.
        MeViewModel authViewModel = new ViewModelProvider(this).get(MeViewModel.class);
        this.viewModel = authViewModel;
        authViewModel.setListener(this);
        MeViewModel authViewModel2 = this.viewModel;
        // Three outcomes. With no current user, the logged-out screen is shown. Otherwise c()
        // picks the logged-in screen when true and the unverified one when false.
        d currentUser = authViewModel2.auth.f;
        if (currentUser == null) {
            authViewModel2.getListener().onSignedOut();
        } else {
            // The reload listener is attached only when a user exists, and before the screen is
            // chosen.
            authViewModel2.user.g().a(new UserReloadListener<>(authViewModel2));
            if (currentUser.c()) {
                authViewModel2.getListener().onSignedIn();
            } else {
                authViewModel2.getListener().onAuthFailed();
            }
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onSignedIn() {
        // All three callbacks target the same R.id.viewPager container, so the child screens take
        // turns in one slot.
        FragmentManager fragmentManager = r();
        FragmentTransaction transaction = new BackStackRecord(fragmentManager);
        transaction.h(R.id.viewPager, new MeLoggedInFragment());
        transaction.d();
    }

    @Override
    public void onAuthFailed() {
        FragmentManager fragmentManager = r();
        FragmentTransaction transaction = new BackStackRecord(fragmentManager);
        transaction.h(R.id.viewPager, new MeLoggedInUnverifiedFragment());
        transaction.d();
    }

    @Override
    public void onSignedOut() {
        FragmentManager fragmentManager = r();
        FragmentTransaction transaction = new BackStackRecord(fragmentManager);
        transaction.h(R.id.viewPager, new MeLoggedOutFragment());
        transaction.d();
    }
}
