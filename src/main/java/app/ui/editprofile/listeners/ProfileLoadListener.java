/*
 * Maps stored profile fields onto the form. The name falls back to the signed-in user's display
 * name, the username is copied as stored, and the gender code picks a spinner position. Each event
 * sets these fields again from its own snapshot, so a later event overwrites what an earlier one
 * filled in.
 */
package app.ui.editprofile.listeners;

import android.widget.EditText;
import android.widget.Spinner;

import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestoreException;

import id.mimelio.sshtunnelmaker.R;
import id.mimelio.sshtunnelmaker.ui.me.loggedin.editprofile.EditProfileActivity;

/**
 * Fills the edit-profile form from a user document snapshot. An error (null snapshot) leaves the
 * form as it is.
 */
public final class ProfileLoadListener implements EventListener<DocumentSnapshot> {

	public final EditProfileActivity activity;

	@Override
	public void onEvent(DocumentSnapshot documentSnapshot, FirebaseFirestoreException firebaseFirestoreException) {
		if (firebaseFirestoreException != null || documentSnapshot == null) {
			return;
		}
		if (documentSnapshot.get("name") != null) {
			((EditText) activity.findViewById(R.id.txtName)).setText((CharSequence) documentSnapshot.get("name"));
		} else {
			// With no stored name and no signed-in user, the name field keeps whatever it already
			// showed.
			if (activity.getFirebaseAuth().getCurrentUser() != null) {
				EditText editText = (EditText) activity.findViewById(R.id.txtName);
				FirebaseUser currentUser = activity.getFirebaseAuth().getCurrentUser();
				editText.setText(currentUser != null ? currentUser.getDisplayName() : null);
			}
		}
		((EditText) activity.findViewById(R.id.txtUsername)).setText((CharSequence) documentSnapshot.get("username"));
		// A missing gender field leaves the spinner unchanged, while a present but unrecognised
		// value resets it to position 0.
		if (documentSnapshot.get("gender") != null) {
			String gender = (String) documentSnapshot.get("gender");
			if (gender != null) {
				// The hash comparison only narrows the candidates and the equals check decides. A
				// string whose hash matches but whose text differs falls through to position 0.
				int hashCode = gender.hashCode();
				if (hashCode != 102) {
					if (hashCode == 109 && gender.equals("m")) {
						((Spinner) activity.findViewById(R.id.spinGender)).setSelection(1);
						return;
					}
				} else if (gender.equals("f")) {
					((Spinner) activity.findViewById(R.id.spinGender)).setSelection(2);
					return;
				}
			}
			((Spinner) activity.findViewById(R.id.spinGender)).setSelection(0);
		}
	}

	public ProfileLoadListener(EditProfileActivity activity) {
		this.activity = activity;
	}

}
