/*
 * Final step of saving the profile. It checks the typed username against the reserved list and, if
 * it is not reserved, writes name, username and gender to the user's document and closes the
 * screen with a result. The form is read again from the views here, so the values saved are those
 * present when this callback runs.
 */
package app.ui.editprofile.listeners;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;

import id.mimelio.sshtunnelmaker.R;

import java.util.ArrayList;
import java.util.HashMap;

import kotlin.jvm.internal.Intrinsics;

public final class ProfileSaveSuccessListener implements OnSuccessListener<DocumentSnapshot> {

	public final ProfileSaveCallback callback;

	@Override
	public void onSuccess(DocumentSnapshot documentSnapshot) {
		Intrinsics.checkNotNullParameter(documentSnapshot, "documentSnapshot");
		// The fetched document's username field must hold a list; if it is absent, the call throws
		// before anything is saved.
		ArrayList reservedUsernames = (ArrayList) documentSnapshot.get("username");
		if (reservedUsernames == null) {
			Intrinsics.throwNpe();
			throw null;
		}
		EditText usernameText = (EditText) this.callback.menuListener.activity.findViewById(R.id.txtUsername);
		Intrinsics.checkExpressionValueIsNotNull(usernameText, "txtUsername");
		// Membership uses exact string equality, so a reserved entry admin does not block Admin.
		if (reservedUsernames.contains(usernameText.getText().toString())) {
			Toast.makeText(this.callback.menuListener.activity.getBaseContext(), "Username already exist!", Toast.LENGTH_LONG).show();
		} else {
			HashMap<String, Object> hashMap = new HashMap<>();
			EditText nameText = (EditText) this.callback.menuListener.activity.findViewById(R.id.txtName);
			Intrinsics.checkExpressionValueIsNotNull(nameText, "txtName");
			hashMap.put("name", nameText.getText().toString());
			EditText newUsernameText = (EditText) this.callback.menuListener.activity.findViewById(R.id.txtUsername);
			Intrinsics.checkExpressionValueIsNotNull(newUsernameText, "txtUsername");
			hashMap.put("username", newUsernameText.getText().toString());
			Spinner spinner = (Spinner) this.callback.menuListener.activity.findViewById(R.id.spinGender);
			Intrinsics.checkExpressionValueIsNotNull(spinner, "spinGender");
			// Spinner positions map to stored codes: 1 gives m, 2 gives f, and any other position,
			// including 0, gives a dash. This matches the loading side, which selects 1 for m and
			// 2 for f.
			int selectedItemPosition = spinner.getSelectedItemPosition();
			if (selectedItemPosition != 1) {
				if (selectedItemPosition != 2) {
					hashMap.put("gender", "-");
				} else {
					hashMap.put("gender", "f");
				}
			} else {
				hashMap.put("gender", "m");
			}
			// The update is handed to userDocument with no listener, so the screen closes before its
			// outcome is known. A null userDocument skips it.
			DocumentReference userDocument = this.callback.menuListener.activity.userDocument;
			if (userDocument != null) {
				userDocument.update(hashMap);
			}
			// The returned name is read from the field again and is the same text that went into
			// the map above.
			Intent intent = new Intent();
			intent.putExtra("UPDATED", true);
			EditText resultNameText = (EditText) this.callback.menuListener.activity.findViewById(R.id.txtName);
			Intrinsics.checkExpressionValueIsNotNull(resultNameText, "txtName");
			intent.putExtra("NAME", resultNameText.getText().toString());
			// The caller receives RESULT_OK with UPDATED set to true and the saved name in NAME.
			this.callback.menuListener.activity.setResult(Activity.RESULT_OK, intent);
			this.callback.menuListener.activity.finish();
		}
	}

	public ProfileSaveSuccessListener(ProfileSaveCallback callback) {
		this.callback = callback;
	}

}
