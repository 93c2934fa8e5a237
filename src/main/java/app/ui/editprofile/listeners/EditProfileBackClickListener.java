/*
 * Closes the edit-profile screen on click by finishing the activity passed in; it sets no result
 * of its own.
 */
package app.ui.editprofile.listeners;

import android.view.View;

import id.mimelio.sshtunnelmaker.ui.me.loggedin.editprofile.EditProfileActivity;

public final class EditProfileBackClickListener implements View.OnClickListener {

	public final EditProfileActivity activity;

	@Override
	public final void onClick(View v) {
		this.activity.finish();
	}

	public EditProfileBackClickListener(EditProfileActivity activity) {
		this.activity = activity;
	}

}
