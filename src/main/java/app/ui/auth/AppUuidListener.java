package app.ui.auth;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.iid.FirebaseInstanceId;

import kotlin.text.StringsKt;

public final class AppUuidListener implements EventListener<DocumentSnapshot> {
    public final AuthViewModel viewModel;

    public AppUuidListener(AuthViewModel authViewModel) {
        this.viewModel = authViewModel;
    }

    @Override
    public void onEvent(DocumentSnapshot documentSnapshot, FirebaseFirestoreException firebaseFirestoreException) {
        // A read error (offline, permission) tells nothing about the app id, so it signs no one out.
        if (firebaseFirestoreException != null || documentSnapshot == null) {
            return;
        }
        String appUuid = documentSnapshot.getString("app_uuid");
        boolean sameInstance = StringsKt.equals(appUuid, FirebaseInstanceId.getInstance().getId(), false);
        // signed in from another app instance: sign out here
        if (!sameInstance) {
            this.viewModel.auth.signOut();
            this.viewModel.getModel().onSignedOut();
        }
    }
}
