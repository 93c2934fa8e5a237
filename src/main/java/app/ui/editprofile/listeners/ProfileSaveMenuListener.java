/*
 * Starts saving the edited profile when the toolbar's save item is tapped. After the form
 * validates, it queries the users collection for documents whose username equals the typed one and
 * passes the result to ProfileSaveCallback, which goes on to the reserved-name check and the
 * write. A failed query shows a toast. The save item is never disabled here, so repeated taps can
 * start several checks at once.
 */
package app.ui.editprofile.listeners;

import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.basgeekball.awesomevalidation.AwesomeValidation;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.QuerySnapshot;

import id.mimelio.sshtunnelmaker.R;
import id.mimelio.sshtunnelmaker.ui.me.loggedin.editprofile.EditProfileActivity;

import kotlin.jvm.internal.Intrinsics;

public final class ProfileSaveMenuListener implements Toolbar.OnMenuItemClickListener {

	public final EditProfileActivity activity;

	@Override
	public final boolean onMenuItemClick(MenuItem menuItem) {
		Intrinsics.checkNotNullParameter(menuItem, "menuItem");
		// Other items return false, leaving the click unconsumed.
		if (menuItem.getItemId() == R.id.action_save) {
			AwesomeValidation awesomeValidation = this.activity.awesomeValidation;
			if (awesomeValidation != null) {
				// A validation failure consumes the click without querying.
				if (awesomeValidation.validate()) {
					CollectionReference users = this.activity.getFirestore().collection("stm_users");
					EditText editText = (EditText) this.activity.findViewById(R.id.txtUsername);
					Intrinsics.checkExpressionValueIsNotNull(editText, "txtUsername");
					// The query compares the exact typed text, so a username that differs only in
					// case counts as a different one.
					Task<QuerySnapshot> task = users.whereEqualTo("username", editText.getText().toString()).get();
					ProfileSaveCallback profileSaveCallback = new ProfileSaveCallback(this);
					task.addOnSuccessListener(TaskExecutors.MAIN_THREAD, profileSaveCallback);
					OnFailureListener failureListener = new OnFailureListener() {
						@Override
						public final void onFailure(Exception exception) {
							Intrinsics.checkNotNullParameter(exception, "it");
							Toast.makeText(ProfileSaveMenuListener.this.activity.getBaseContext(), "Failed to update profile!", Toast.LENGTH_LONG).show();
						}
					};
					task.addOnFailureListener(TaskExecutors.MAIN_THREAD, failureListener);
				}
				return true;
			}
			Intrinsics.throwUninitializedPropertyAccessException("awesomeValidation");
			throw null;
		}
		return false;
	}

	public ProfileSaveMenuListener(EditProfileActivity activity) {
		this.activity = activity;
	}

}
