package id.mimelio.sshtunnelmaker.ui.main.me;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.iid.FirebaseInstanceId;

import id.mimelio.sshtunnelmaker.FirestoreRepository;
import app.ui.base.BaseViewModel;

public class MeViewModel extends BaseViewModel<MeNavigator> {

    private FirestoreRepository firestoreRepository = new FirestoreRepository();
    private FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
    private ListenerRegistration appUuidRegistration;

    /**
     * No user shows the logged-out screen. Otherwise email verification decides, and the listener
     * below can still force logged-out later.
     */
    public void loadView() {
        FirebaseUser currentUser = firebaseAuth.getCurrentUser();

        if (currentUser == null)
            getModel().showMeLoggedOut();
        else {
            // Sign out when the stored app instance id no longer matches this install. Each view
            // creation calls loadView, so the previous listener goes first.
            if (appUuidRegistration != null) {
                appUuidRegistration.remove();
            }
            appUuidRegistration = firestoreRepository.getUserDetails().addSnapshotListener((snapshot, e) -> {
                // A null snapshot comes with an error, and a document without an app id (or no
                // document yet) has nothing to compare; the screen is left as it is.
                if (snapshot == null || snapshot.getString("app_uuid") == null)
                    return;
                if (!snapshot.getString("app_uuid").equals(FirebaseInstanceId.getInstance().getId())) {
                    firebaseAuth.signOut();
                    getModel().showMeLoggedOut();
                }
            });

            // This runs before the listener's first snapshot, so a mismatch there replaces this
            // choice afterwards.
            if (currentUser.isEmailVerified())
                getModel().showMeLoggedIn();
            else
                getModel().showMeLoggedInUnverified();
        }
    }

    @Override
    protected void onCleared() {
        if (appUuidRegistration != null) {
            appUuidRegistration.remove();
        }
    }
}
