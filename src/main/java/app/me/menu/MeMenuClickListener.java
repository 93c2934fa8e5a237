package app.me.menu;

import android.content.Intent;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import com.google.firebase.auth.FirebaseAuth;

import id.mimelio.sshtunnelmaker.App;
import id.mimelio.sshtunnelmaker.R;
import id.mimelio.sshtunnelmaker.ui.me.loggedin.MeLoggedInFragment;
import id.mimelio.sshtunnelmaker.ui.me.loggedin.changepassword.ChangePasswordActivity;
import id.mimelio.sshtunnelmaker.ui.me.loggedin.editprofile.EditProfileActivity;

import app.sshtunnel.ui.ActiveProfile;

import kotlin.jvm.internal.Intrinsics;

/**
 * Handles toolbar items on the signed-in screen. It returns true only for the three handled ids,
 * so other items fall through.
 */
public final class MeMenuClickListener implements Toolbar.OnMenuItemClickListener {
    public final MeLoggedInFragment fragment;

    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {
        Intrinsics.checkNotNullParameter(menuItem, "menuItem");

        switch (menuItem.getItemId()) {
            case R.id.menu_change_password:
                Intent intent = new Intent(this.fragment.getContext(), ChangePasswordActivity.class);
                this.fragment.startActivity(intent);
                return true;
            case R.id.menu_edit_profile:
                Intent editProfileIntent = new Intent(this.fragment.getContext(), EditProfileActivity.class);
                // Only this screen is started with request code 9001; change password uses
                // startActivity without one.
                this.fragment.startActivityForResult(editProfileIntent, 9001);
                return true;
            case R.id.menu_logout:
                // Sign-out happens before the profile location is read, so ActiveProfile.clear()
                // runs after the user is gone.
                FirebaseAuth.getInstance().signOut();
                String activeProfileLocation = App.getDefaultPreferences().getString("active_profile_location", "");
                // Only my_account or shared_with_me trigger ActiveProfile.clear(); a missing
                // preference defaults to empty and skips it.
                if (Intrinsics.areEqual(activeProfileLocation, "my_account") || Intrinsics.areEqual(activeProfileLocation, "shared_with_me")) {
                    ActiveProfile.clear();
                }
                // finish() comes first. The same activity's intent then gets FROM set to LOGGED_IN
                // and is passed to startActivity.
                this.fragment.requireActivity().finish();
                this.fragment.requireActivity().getIntent().putExtra("FROM", "LOGGED_IN");
                // Restart the host activity with its own intent, now marked as coming from a logged-in state
                this.fragment.startActivity(this.fragment.requireActivity().getIntent());
                return true;
            default:
                return false;
        }
    }

    public MeMenuClickListener(MeLoggedInFragment fragment) {
        this.fragment = fragment;
    }
}
