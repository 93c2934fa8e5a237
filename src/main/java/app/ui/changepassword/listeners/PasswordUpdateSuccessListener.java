/*
 * Reports a successful password update with a long toast, then closes the change-password screen,
 * reaching the activity through the re-authentication listener that created it.
 */
package app.ui.changepassword.listeners;

import android.widget.Toast;

import com.google.android.gms.tasks.OnSuccessListener;

public final class PasswordUpdateSuccessListener implements OnSuccessListener<Void> {

	public final ReauthSuccessListener owner;

	@Override
	public void onSuccess(Void obj) {
		Toast.makeText(owner.activity.getBaseContext(), "Password has been successfully updated!", Toast.LENGTH_LONG).show();
		owner.activity.finish();
	}

	public PasswordUpdateSuccessListener(ReauthSuccessListener owner) {
		this.owner = owner;
	}

}
