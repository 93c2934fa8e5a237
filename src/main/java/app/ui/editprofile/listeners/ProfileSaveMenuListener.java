package app.ui.editprofile.listeners;

import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.basgeekball.awesomevalidation.AwesomeValidation;

import app.sshtunnel.ui.ViewIds;
import id.mimelio.sshtunnelmaker.R;
import id.mimelio.sshtunnelmaker.ui.me.loggedin.editprofile.EditProfileActivity;

import j.e.b.b.l.h0;
import j.e.b.b.l.h_2;
import j.e.b.b.l.j_2;
import j.e.e.m.v;
import j.e.e.m.x;

import kotlin.jvm.internal.Intrinsics;

/**
 * Starts a profile save from the toolbar. It validates the form, then queries stm_users by the
 * typed username and passes the result to ProfileSaveCallback.
 */
public final class ProfileSaveMenuListener implements Toolbar.OnMenuItemClickListener {

	public final EditProfileActivity activity;

	@Override
	public final boolean onMenuItemClick(MenuItem menuItem) {
		if (menuItem != null) {
			if (menuItem.getItemId() == R.id.action_save) {
				AwesomeValidation awesomeValidation = this.activity.awesomeValidation;
				if (awesomeValidation != null) {
					// Invalid input sends nothing, but the click is still reported as handled. The
					// save item stays enabled here, so each tap during a pending save starts
					// another query.
					if (awesomeValidation.validate()) {
						v users = this.activity.firestore.a("stm_users");
						EditText editText = (EditText) this.activity.findCachedView(ViewIds.txtUsername);
						Intrinsics.checkExpressionValueIsNotNull(editText, "txtUsername");
						h_2<x> task = users.g("username", editText.getText().toString()).c();
						ProfileSaveCallback profileSaveCallback = new ProfileSaveCallback(this);
						h0 taskImpl = (h0) task;
						taskImpl.g(j_2.a, profileSaveCallback);
						// A failed query only shows a toast; nothing else changes.
						j.e.b.b.l.e failureListener = new j.e.b.b.l.e() {
							@Override
							public final void d(Exception exception) {
								if (exception != null) {
									Toast.makeText(ProfileSaveMenuListener.this.activity.getBaseContext(), "Failed to update profile!", 1).show();
									return;
								}
								Intrinsics.checkNotNullParameter(null, "it");
								throw null;
							}
						};
						taskImpl.e(j_2.a, failureListener);
					}
					return true;
				}
				Intrinsics.throwUninitializedPropertyAccessException("awesomeValidation");
				throw null;
			}
			// Other menu items are reported as not handled.
			return false;
		}
		Intrinsics.checkNotNullParameter(null, "menuItem");
		throw null;
	}

	public ProfileSaveMenuListener(EditProfileActivity activity2) {
		this.activity = activity2;
	}

}
