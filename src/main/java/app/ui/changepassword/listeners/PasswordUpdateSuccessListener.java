package app.ui.changepassword.listeners;

import android.widget.Toast;

import j.e.b.b.l.f_2;

/**
 * Last step after the new password is accepted: shows a long toast and closes the change-password
 * screen.
 */
public final class PasswordUpdateSuccessListener<TResult> implements f_2 {

	public final ReauthSuccessListener owner;

	@Override
	public void a(Object obj) {
		Toast.makeText(owner.activity.getBaseContext(), "Password has been successfully updated!", 1).show();
		owner.activity.finish();
	}

	public PasswordUpdateSuccessListener(ReauthSuccessListener owner) {
		this.owner = owner;
	}

}
