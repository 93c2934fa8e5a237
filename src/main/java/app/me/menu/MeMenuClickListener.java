package app.me.menu;

import android.app.Activity;
import android.content.Intent;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.firebase.auth.FirebaseAuth;

import id.mimelio.sshtunnelmaker.App;
import id.mimelio.sshtunnelmaker.R;
import id.mimelio.sshtunnelmaker.ui.me.loggedin.MeLoggedInFragment;
import id.mimelio.sshtunnelmaker.ui.me.loggedin.changepassword.ChangePasswordActivity;
import id.mimelio.sshtunnelmaker.ui.me.loggedin.editprofile.EditProfileActivity;

import j.e.e.t.e0.b;

import kotlin.jvm.internal.Intrinsics;

/**
 * Handles toolbar items on the signed-in screen. It returns true only for the three handled ids,
 * so other items fall through.
 */
public final class MeMenuClickListener implements Toolbar.OnMenuItemClickListener {
    public final MeLoggedInFragment fragment;

    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {
        if (menuItem == null) {
            Intrinsics.checkNotNullParameter(null, "menuItem");
            throw null;
        }

        switch (menuItem.getItemId()) {
            case R.id.menu_change_password:
                Intent intent = new Intent(this.fragment.p(), ChangePasswordActivity.class);
                this.fragment.G0(intent);
                return true;
            case R.id.menu_edit_profile:
                Intent intent2 = new Intent(this.fragment.p(), EditProfileActivity.class);
                MeLoggedInFragment editProfileFragment = this.fragment;
                // Only this screen is started with request code 9001; change password uses G0
                // without one.
                editProfileFragment.H0(intent2, 9001);
                return true;
            case R.id.menu_logout:
                // Sign-out via d() happens before the profile location is read, so b.R0() runs
                // after the user is gone.
                FirebaseAuth.getInstance().d();
                String activeProfileLocation = App.getDefaultPreferences().getString("active_profile_location", "");
                // Only my_account or shared_with_me trigger b.R0(); a missing preference defaults
                // to empty and skips it.
                if (Intrinsics.areEqual(activeProfileLocation, "my_account") || Intrinsics.areEqual(activeProfileLocation, "shared_with_me")) {
                    b.R0();
                }
                // finish() comes first. The same activity's intent then gets FROM set to LOGGED_IN
                // and is passed to G0.
                this.fragment.t0().finish();
                Activity activity = this.fragment.t0();
                Intrinsics.checkExpressionValueIsNotNull(activity, "requireActivity()");
                activity.getIntent().putExtra("FROM", "LOGGED_IN");
                // Restart the host activity with its own intent, now marked as coming from a logged-in state
                Fragment hostFragment = this.fragment;
                Activity hostActivity = hostFragment.t0();
                Intrinsics.checkExpressionValueIsNotNull(hostActivity, "requireActivity()");
                hostFragment.G0(hostActivity.getIntent());
                return true;
            default:
                return false;
        }
    }

    public MeMenuClickListener(MeLoggedInFragment fragment) {
        this.fragment = fragment;
    }
}
