/*
 * Click handler that finishes the ProfileChooserActivity passed to its constructor, whichever view
 * was clicked.
 */
package app.ui.sshtunnel.profilechooser;

import android.view.View;

import id.mimelio.sshtunnelmaker.ui.sshtunnel.profilechooser.ProfileChooserActivity;

public final class ProfileChooserBackListener implements View.OnClickListener {
    @Override
    public final void onClick(View view) {
        this.activity.finish();
    }

    public ProfileChooserBackListener(ProfileChooserActivity activity) {
        this.activity = activity;
    }

    public final ProfileChooserActivity activity;
}
