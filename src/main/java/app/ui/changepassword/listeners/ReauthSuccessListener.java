/*
 * Runs once the current password has been verified again. It reads the new password from the form,
 * asks Firebase to set it on the activity's current user, and attaches listeners for the result on
 * the main thread. Both listeners reach the activity through this object: the success one closes
 * the screen, and the failure one re-enables saving.
 */
package app.ui.changepassword.listeners;

import android.widget.EditText;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.firebase.auth.FirebaseUser;

import id.mimelio.sshtunnelmaker.R;
import id.mimelio.sshtunnelmaker.ui.me.loggedin.changepassword.ChangePasswordActivity;

import kotlin.jvm.internal.Intrinsics;

public final class ReauthSuccessListener implements OnSuccessListener<Void> {

	public final ChangePasswordActivity activity;

	@Override
	public void onSuccess(Void result) {
		FirebaseUser firebaseUser = activity.currentUser;
		// A null user throws rather than silently skipping the update.
		if (firebaseUser != null) {
			EditText editText = (EditText) activity.findCachedViewById(R.id.txtNewPassword);
			Intrinsics.checkExpressionValueIsNotNull(editText, "txtNewPassword");
			// The new password is read at callback time, so edits made to the field while
			// re-authentication ran are the ones sent.
			String password = editText.getText().toString();
			Task<Void> task = firebaseUser.updatePassword(password);
			PasswordUpdateSuccessListener passwordUpdateSuccessListener = new PasswordUpdateSuccessListener(this);
			task.addOnSuccessListener(TaskExecutors.MAIN_THREAD, passwordUpdateSuccessListener);
			PasswordUpdateFailureListener passwordUpdateFailureListener = new PasswordUpdateFailureListener(this);
			task.addOnFailureListener(TaskExecutors.MAIN_THREAD, passwordUpdateFailureListener);
		} else {
			Intrinsics.throwUninitializedPropertyAccessException("user");
			throw null;
		}
	}

	public ReauthSuccessListener(ChangePasswordActivity activity) {
		this.activity = activity;
	}

}
