/*
 * Click handler for the two buttons on the logged-out screen. The index given at construction
 * picks the navigation: 0 goes to the auth destination with LOGIN and 1 with REGISTER, through the
 * NavController of the fragment. The fragment must be a MeLoggedOutFragment.
 */
package id.mimelio.sshtunnelmaker.ui.me.loggedout;

import android.view.View;

import app.me.loggedout.actions.MeLoggedOutToAuthDirections;

import androidx.navigation.fragment.NavHostFragment;

import id.mimelio.sshtunnelmaker.ui.me.auth.AuthActivity;

public final class AuthClickListener implements View.OnClickListener {
    public final Object fragment;
    public final int index;

    public AuthClickListener(int index,Object fragment){
        this.index = index;
        this.fragment = fragment;
    }


    @Override
    public void onClick(View v) {
        switch (index){
            case 0:
                NavHostFragment.findNavController((MeLoggedOutFragment) fragment).navigate(new MeLoggedOutToAuthDirections(AuthActivity.AuthAction.LOGIN));
                break;
            case 1:
                NavHostFragment.findNavController((MeLoggedOutFragment) fragment).navigate(new MeLoggedOutToAuthDirections(AuthActivity.AuthAction.REGISTER));
                break;
            default:
                // Any other index throws a NullPointerException.
                throw null;
        }
    }

}
