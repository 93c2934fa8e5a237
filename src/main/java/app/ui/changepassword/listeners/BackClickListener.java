/*
 * Closes the change-password screen when the bound view is clicked, by finishing the activity
 * given to the constructor and nothing else.
 */
package app.ui.changepassword.listeners;

import android.view.View;

import id.mimelio.sshtunnelmaker.ui.me.loggedin.changepassword.ChangePasswordActivity;

public final class BackClickListener implements View.OnClickListener {

	public final ChangePasswordActivity activity;

	@Override
	public final void onClick(View v) {
		activity.finish();
	}

	public BackClickListener(ChangePasswordActivity activity) {
		this.activity = activity;
	}

}
