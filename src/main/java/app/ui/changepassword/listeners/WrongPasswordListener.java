/*
 * Handles a failed re-authentication. It tells the user the current password is wrong and
 * re-enables the save item that was disabled when the attempt began.
 */
package app.ui.changepassword.listeners;

import android.view.MenuItem;
import android.widget.Toast;

import com.google.android.gms.tasks.OnFailureListener;

import id.mimelio.sshtunnelmaker.ui.me.loggedin.changepassword.ChangePasswordActivity;

import kotlin.jvm.internal.Intrinsics;

public final class WrongPasswordListener implements OnFailureListener {

	public final ChangePasswordActivity activity;

	@Override
	public final void onFailure(Exception exception) {
		Intrinsics.checkNotNullParameter(exception, "it");
		Toast.makeText(activity.getBaseContext(), "Current password is wrong!", Toast.LENGTH_LONG).show();
		// Any failure of the re-authentication task lands here, so the same message also shows for
		// other errors. A null save item throws.
		MenuItem menuItem = activity.saveMenuItem;
		if (menuItem != null) {
			menuItem.setEnabled(true);
		} else {
			Intrinsics.throwUninitializedPropertyAccessException("menuItemSave");
			throw null;
		}
	}

	public WrongPasswordListener(ChangePasswordActivity activity) {
		this.activity = activity;
	}

}
