/*
 * Signs a user in with Firebase email and password, then stores this install's Firebase instance
 * ID through FirestoreRepository before reporting success. The two steps run as chained
 * asynchronous tasks, and either one failing produces a toast instead of success. Every path
 * clears the loading flag before it calls the navigator.
 */
package id.mimelio.sshtunnelmaker.ui.auth.login;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.iid.FirebaseInstanceId;

import id.mimelio.sshtunnelmaker.FirestoreRepository;
import app.ui.base.BaseViewModel;

public class LoginViewModel extends BaseViewModel<LoginNavigator> {

    private FirestoreRepository firestoreRepository = new FirestoreRepository();

    private FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();

    public void login(String email, String password) {
        setLoading(true);
        firebaseAuth.signInWithEmailAndPassword(email, password)
                .addOnSuccessListener(authResult -> {
                    // This runs only after sign-in succeeds, so the ID is written while the user
                    // is signed in. A failure here gets a generic message, kept apart from the
                    // wrong-credentials one.
                    String uuid = FirebaseInstanceId.getInstance().getId();
                    firestoreRepository.setAppUuid(uuid)
                            .addOnSuccessListener(aVoid -> {
                                setLoading(false);
                                getModel().loginSuccessAndCloseActivity();
                            })
                            .addOnFailureListener(e -> {
                                setLoading(false);
                                getModel().showToast("Login failed!");
                            });
                })
                .addOnFailureListener(e -> {
                    // Any sign-in failure, including a network error, shows this same message.
                    setLoading(false);
                    getModel().showToast("E-mail or password is wrong");
                });
    }

}
