/*
 * Describes the navigation from the Me tab to the auth screen, with a single argument that tells
 * it which auth action to show.
 */
package app.me.loggedout.actions;

import android.os.Bundle;

import androidx.navigation.NavDirections;

import id.mimelio.sshtunnelmaker.R;
import id.mimelio.sshtunnelmaker.ui.me.auth.AuthActivity;

/**
 * Nav action from the Me tab to AuthActivity; its authAction argument is read back by
 * AuthActivityArgs.fromBundle.
 */
public final class MeLoggedOutToAuthDirections implements NavDirections {
    private final AuthActivity.AuthAction authAction;

    public MeLoggedOutToAuthDirections(AuthActivity.AuthAction authAction) {
        this.authAction = authAction;
    }

    @Override
    public int getActionId() {
        return R.id.action_fragment_me_to_activity_auth;
    }

    @Override
    public Bundle getArguments() {
        Bundle bundle = new Bundle();
        // Stored with putSerializable, so AuthAction values must be Serializable; a null action is
        // stored as null.
        bundle.putSerializable("authAction", authAction);
        return bundle;
    }
}
