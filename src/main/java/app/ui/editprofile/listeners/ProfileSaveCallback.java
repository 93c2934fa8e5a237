package app.ui.editprofile.listeners;

import android.widget.Toast;

import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.internal.zzp;
import com.google.firebase.firestore.DocumentSnapshot;

import j.e.b.b.l.f_2;
import j.e.b.b.l.h0;
import j.e.b.b.l.h_2;
import j.e.b.b.l.j_2;
import j.e.e.m.x;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

/**
 * First check of a profile save. It handles the stm_users query for the typed username, then moves
 * on to the reserved-name lookup.
 */
public final class ProfileSaveCallback implements f_2 {

	final ProfileSaveMenuListener menuListener;

	@Override
	public void a(Object obj) {
		x querySnapshot = (x) obj;
		if (querySnapshot != null) {
			List<DocumentSnapshot> documents = querySnapshot.g();
			Intrinsics.checkExpressionValueIsNotNull(documents, "queryDocumentSnapshots.documents");
			ArrayList documentSnapshotList = (ArrayList) documents;
			// A username taken by another user cannot be used
			if (documentSnapshotList.size() > 0) {
				Object firstDocument = documentSnapshotList.get(0);
				Intrinsics.checkExpressionValueIsNotNull(firstDocument, "documentSnapshotList[0]");
				// Only the first matching document is compared with a field of the signed-in user.
				// When they differ, the save stops with a toast; when equal, it continues.
				String documentId = ((DocumentSnapshot) firstDocument).d();
				FirebaseUser firebaseUser = this.menuListener.activity.firebaseUser;
				if (firebaseUser != null) {
					if (!Intrinsics.areEqual(documentId, ((zzp) firebaseUser).f.e)) {
						Toast.makeText(this.menuListener.activity.getBaseContext(), "Username already exist!", 1).show();
						return;
					}
				} else {
					Intrinsics.throwUninitializedPropertyAccessException("firebaseUser");
					throw null;
				}
			}
			// Reached only when the name is free or belongs to this user. Success and failure go
			// to ProfileSaveSuccessListener and ProfileSaveFailureListener.
			h_2<DocumentSnapshot> task = this.menuListener.activity.firestore.a("stm_exceptions").i("username").c();
			ProfileSaveSuccessListener profileSaveSuccessListener = new ProfileSaveSuccessListener(this);
			h0 taskImpl = (h0) task;
			if (taskImpl != null) {
				taskImpl.g(j_2.a, profileSaveSuccessListener);
				ProfileSaveFailureListener profileSaveFailureListener = new ProfileSaveFailureListener(this);
				taskImpl.e(j_2.a, profileSaveFailureListener);
				Intrinsics.checkExpressionValueIsNotNull(taskImpl, "db.collection(\"stm_excep\u2026                        }");
				return;
			}
			throw null;
		}
		Intrinsics.checkNotNullParameter(null, "queryDocumentSnapshots");
		throw null;
	}

	ProfileSaveCallback(ProfileSaveMenuListener menuListener2) {
		this.menuListener = menuListener2;
	}

}
