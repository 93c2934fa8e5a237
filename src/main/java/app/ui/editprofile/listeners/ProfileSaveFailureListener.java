/*
 * Reports a failed fetch of the reserved-username document with a long toast. On this path the
 * form stays open and nothing is written, so the user can tap save again.
 */
package app.ui.editprofile.listeners;

import android.widget.Toast;

import com.google.android.gms.tasks.OnFailureListener;

import kotlin.jvm.internal.Intrinsics;

public final class ProfileSaveFailureListener implements OnFailureListener {

	public final ProfileSaveCallback callback;

	@Override
	public final void onFailure(Exception exception) {
		Intrinsics.checkNotNullParameter(exception, "it");
		Toast.makeText(this.callback.menuListener.activity.getBaseContext(), "Failed to update profile!", Toast.LENGTH_LONG).show();
	}

	public ProfileSaveFailureListener(ProfileSaveCallback callback) {
		this.callback = callback;
	}

}
