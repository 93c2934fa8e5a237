/*
 * Second step of saving the profile: it receives the result of querying users by the typed
 * username and decides whether that name is free. If the first matching document belongs to
 * someone else, it stops with a toast. Otherwise it fetches the reserved-username document and
 * passes it to ProfileSaveSuccessListener, with ProfileSaveFailureListener reporting a failed
 * fetch.
 */
package app.ui.editprofile.listeners;

import android.widget.Toast;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class ProfileSaveCallback implements OnSuccessListener<QuerySnapshot> {

	final ProfileSaveMenuListener menuListener;

	@Override
	public void onSuccess(QuerySnapshot querySnapshot) {
		Intrinsics.checkNotNullParameter(querySnapshot, "queryDocumentSnapshots");
		// The list is cast to ArrayList; an empty result means no user holds the username, so the
		// code goes straight to the reserved-name check.
		List<DocumentSnapshot> documents = querySnapshot.getDocuments();
		Intrinsics.checkExpressionValueIsNotNull(documents, "queryDocumentSnapshots.documents");
		ArrayList documentSnapshotList = (ArrayList) documents;
		// A username taken by another user cannot be used
		if (documentSnapshotList.size() > 0) {
			// Only the first match is checked. When its document id equals the signed-in user's
			// uid, the user is keeping their own username and the save goes on.
			Object firstDocument = documentSnapshotList.get(0);
			Intrinsics.checkExpressionValueIsNotNull(firstDocument, "documentSnapshotList[0]");
			String documentId = ((DocumentSnapshot) firstDocument).getId();
			FirebaseUser firebaseUser = this.menuListener.activity.firebaseUser;
			if (firebaseUser != null) {
				if (!Intrinsics.areEqual(documentId, firebaseUser.getUid())) {
					Toast.makeText(this.menuListener.activity.getBaseContext(), "Username already exist!", Toast.LENGTH_LONG).show();
					return;
				}
			} else {
				Intrinsics.throwUninitializedPropertyAccessException("firebaseUser");
				throw null;
			}
		}
		// Reserved usernames are kept in a single document, and the success listener reads its
		// username field.
		Task<DocumentSnapshot> task = this.menuListener.activity.getFirestore().collection("stm_exceptions").document("username").get();
		ProfileSaveSuccessListener profileSaveSuccessListener = new ProfileSaveSuccessListener(this);
		task.addOnSuccessListener(TaskExecutors.MAIN_THREAD, profileSaveSuccessListener);
		ProfileSaveFailureListener profileSaveFailureListener = new ProfileSaveFailureListener(this);
		task.addOnFailureListener(TaskExecutors.MAIN_THREAD, profileSaveFailureListener);
	}

	ProfileSaveCallback(ProfileSaveMenuListener menuListener) {
		this.menuListener = menuListener;
	}

}
