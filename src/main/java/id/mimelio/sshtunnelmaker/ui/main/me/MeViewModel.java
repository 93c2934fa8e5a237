package id.mimelio.sshtunnelmaker.ui.main.me;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.iid.FirebaseInstanceId;

import id.mimelio.sshtunnelmaker.FirestoreRepository;
import app.ui.base.BaseViewModel;

public class MeViewModel extends BaseViewModel<MeNavigator> {

    private FirestoreRepository firestoreRepository = new FirestoreRepository();
    private FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();

    /**
     * No user shows the logged-out screen. Otherwise email verification decides, and the listener
     * below can still force logged-out later.
     */
    public void loadView() {
        FirebaseUser currentUser = firebaseAuth.getCurrentUser();

        if (currentUser == null)
            getModel().showMeLoggedOut();
        else {
            // Sign out when the stored app instance id no longer matches this install
            firestoreRepository.getUserDetails().addSnapshotListener((snapshot, e) -> {
                // A null snapshot comes with an error, and the screen is left as it is.
                if (snapshot == null)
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
}
