/*
 * Handles a password update that fails after re-authentication has succeeded. It shows a long
 * toast and turns the save menu item back on, so the user can try again.
 */
package app.ui.changepassword.listeners;

import android.view.MenuItem;
import android.widget.Toast;

import com.google.android.gms.tasks.OnFailureListener;

import kotlin.jvm.internal.Intrinsics;

public final class PasswordUpdateFailureListener implements OnFailureListener {

	public final ReauthSuccessListener owner;

	@Override
	public final void onFailure(Exception exception) {
		Intrinsics.checkNotNullParameter(exception, "it");
		Toast.makeText(owner.activity.getBaseContext(), "Failed to update password!", Toast.LENGTH_LONG).show();
		// The save item was disabled when saving began; a null item throws instead of being
		// skipped.
		MenuItem menuItem = owner.activity.saveMenuItem;
		if (menuItem != null) {
			menuItem.setEnabled(true);
		} else {
			Intrinsics.throwUninitializedPropertyAccessException("menuItemSave");
			throw null;
		}
	}

	public PasswordUpdateFailureListener(ReauthSuccessListener owner) {
		this.owner = owner;
	}

}
