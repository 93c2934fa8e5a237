/*
 * Handles the toolbar menu of the signed-in but unverified Me screen, and acts only on the logout
 * item.
 */
package app.me.loggedin.menu;

import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import id.mimelio.sshtunnelmaker.R;
import id.mimelio.sshtunnelmaker.ui.me.MeFragment;
import id.mimelio.sshtunnelmaker.ui.me.loggedinunverified.MeLoggedInUnverifiedFragment;

/**
 * Logout item of the unverified screen: signs out and puts a new MeFragment in the slot, which
 * then shows the logged-out screen.
 */
public final class LogoutMenuListener implements Toolbar.OnMenuItemClickListener {
    public final MeLoggedInUnverifiedFragment fragment;

    public LogoutMenuListener(MeLoggedInUnverifiedFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        if (menuItem.getItemId() != R.id.menu_logout) {
            // Any other item is reported as not handled.
            return false;
        }
        // Sign-out comes first, so the new MeFragment starts with no user signed in.
        this.fragment.auth.signOut();
        // commit is asynchronous, so the swap happens on a later main-thread pass.
        this.fragment.getParentFragmentManager().beginTransaction().replace(R.id.viewPager, new MeFragment()).commit();
        return true;
    }
}
