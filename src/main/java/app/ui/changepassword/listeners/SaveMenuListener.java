/*
 * Starts a password change when the toolbar's save item is tapped. Once the form passes
 * validation, it disables the save item and re-authenticates the current user with their email and
 * the typed current password. On success, ReauthSuccessListener sets the new password; on failure,
 * WrongPasswordListener re-enables the item. Keeping the item disabled stops a second tap from
 * starting a parallel attempt until a failure listener turns it back on.
 */
package app.ui.changepassword.listeners;

import android.view.MenuItem;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import com.basgeekball.awesomevalidation.AwesomeValidation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.firebase.auth.EmailAuthProvider;
import com.google.firebase.auth.FirebaseUser;

import id.mimelio.sshtunnelmaker.R;
import id.mimelio.sshtunnelmaker.ui.me.loggedin.changepassword.ChangePasswordActivity;

import kotlin.jvm.internal.Intrinsics;

public final class SaveMenuListener implements Toolbar.OnMenuItemClickListener {

	public final ChangePasswordActivity activity;

	@Override
	public final boolean onMenuItemClick(MenuItem menuItem) {
		Intrinsics.checkNotNullParameter(menuItem, "menuItem");
		// Any other item returns false, which reports the click as not consumed.
		if (menuItem.getItemId() == R.id.action_save) {
			AwesomeValidation awesomeValidation = activity.awesomeValidation;
			if (awesomeValidation != null) {
				// A failed validation still returns true: the click is consumed, but no request is
				// sent.
				if (awesomeValidation.validate()) {
					MenuItem saveMenuItem = activity.saveMenuItem;
					if (saveMenuItem == null) {
						Intrinsics.throwUninitializedPropertyAccessException("menuItemSave");
						throw null;
					}
					saveMenuItem.setEnabled(false);
					FirebaseUser firebaseUser = activity.currentUser;
					if (firebaseUser != null) {
						String email = firebaseUser.getEmail();
						// Re-authentication needs the email, so a user without one throws before
						// any request is made.
						if (email != null) {
							EditText editText = (EditText) activity.findCachedViewById(R.id.txtCurrentPassword);
							Intrinsics.checkExpressionValueIsNotNull(editText, "txtCurrentPassword");
							String currentPassword = editText.getText().toString();
							FirebaseUser currentUser = activity.currentUser;
							if (currentUser != null) {
								// Re-authenticate with the current password before the new one is set
								Task<Void> task = currentUser.reauthenticate(EmailAuthProvider.getCredential(email, currentPassword));
								// Both listeners run on the main thread because they touch views
								// and show toasts.
								ReauthSuccessListener reauthSuccessListener = new ReauthSuccessListener(activity);
								task.addOnSuccessListener(TaskExecutors.MAIN_THREAD, reauthSuccessListener);
								WrongPasswordListener wrongPasswordListener = new WrongPasswordListener(activity);
								task.addOnFailureListener(TaskExecutors.MAIN_THREAD, wrongPasswordListener);
							} else {
								Intrinsics.throwUninitializedPropertyAccessException("user");
								throw null;
							}
						} else {
							Intrinsics.throwNpe();
							throw null;
						}
					} else {
						Intrinsics.throwUninitializedPropertyAccessException("user");
						throw null;
					}
				}
				return true;
			}
			Intrinsics.throwUninitializedPropertyAccessException("awesomeValidation");
			throw null;
		}
		return false;
	}

	public SaveMenuListener(ChangePasswordActivity activity) {
		this.activity = activity;
	}
}
