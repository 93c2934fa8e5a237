/*
 * Inflates the Me screen, then gets a MeViewModel scoped to this fragment, registers itself as
 * that model's navigator and asks it to load. loadView calls back into exactly one show method,
 * and each one swaps the matching account screen into the viewPager container. The model outlives
 * view recreation, so each new view repeats the registration and the load.
 */
package id.mimelio.sshtunnelmaker.ui.main.me;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProviders;

import id.mimelio.sshtunnelmaker.R;
import id.mimelio.sshtunnelmaker.ui.me.loggedin.MeLoggedInFragment;
import id.mimelio.sshtunnelmaker.ui.me.loggedinunverified.MeLoggedInUnverifiedFragment;
import id.mimelio.sshtunnelmaker.ui.me.loggedout.MeLoggedOutFragment;

/**
 * Hosts one of three child screens in viewPager. MeViewModel picks which one through the
 * MeNavigator callbacks.
 */
public class MeFragment extends Fragment implements MeNavigator{

    /**
     * The framework re-creates fragments through a public no-argument constructor.
     */
    public MeFragment() {
    }

    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_me, container, false);

        MeViewModel meViewModel = ViewModelProviders.of(this).get(MeViewModel.class);

        // This must come before loadView, because loadView calls getModel() straight away to pick
        // a screen.
        meViewModel.setModel(this);
        meViewModel.loadView();
        return rootView;
    }

    @Override
    public void showMeLoggedOut() {
        FragmentTransaction transaction =
                this.getChildFragmentManager().beginTransaction();

        // replace removes whatever child is already in the container, so a later switch, such as
        // the sign-out from the model's listener, shows one screen instead of stacking them.
        transaction.replace(R.id.viewPager, new MeLoggedOutFragment());

        transaction.commit();
    }

    @Override
    public void showMeLoggedInUnverified() {
        FragmentTransaction transaction =
                this.getChildFragmentManager().beginTransaction();

        transaction.replace(R.id.viewPager, new MeLoggedInUnverifiedFragment());

        transaction.commit();
    }

    @Override
    public void showMeLoggedIn() {
        FragmentTransaction transaction =
                this.getChildFragmentManager().beginTransaction();

        transaction.replace(R.id.viewPager, new MeLoggedInFragment());

        transaction.commit();
    }
}
