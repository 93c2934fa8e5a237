/*
 * Toolbar menu handler for the SSH tunnel fragment. The settings item navigates to the settings
 * destination through the fragment's NavController.
 */
package app.ui.sshtunnel;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.navigation.fragment.NavHostFragment;

import id.mimelio.sshtunnelmaker.R;
import id.mimelio.sshtunnelmaker.ui.sshtunnel.SSHTunnelFragment;

import kotlin.jvm.internal.Intrinsics;

public final class SSHTunnelMenuListener implements Toolbar.OnMenuItemClickListener {

    public final SSHTunnelFragment fragment;

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        Intrinsics.checkExpressionValueIsNotNull(item, "item");
        if(item.getItemId() == R.id.action_ssh_tunnel_settings) {
            // An empty Bundle and null NavOptions mean no arguments and default navigation
            // options.
            NavHostFragment.findNavController(fragment).navigate(R.id.action_fragment_ssh_tunnel_to_SSHTunnelSettingsActivity, new Bundle(), null);
        }
        // Every item is reported as handled, including ids other than settings, which do nothing.
        return true;
    }

    public SSHTunnelMenuListener(SSHTunnelFragment fragment) {
        this.fragment = fragment;
    }
}
