/*
 * Registers a user through a chain of asynchronous steps, each started only from the previous
 * step's success. It rejects a username that the users query finds or that is listed in the
 * exception document's "username" array. It then creates the Firebase Auth account, requests a
 * verification email and saves name, username and instance ID as the user's details. A failure at
 * any step clears the loading flag and shows a toast. Only a completed save reaches
 * registerSuccessAndCloseActivity.
 */
package id.mimelio.sshtunnelmaker.ui.auth.register;

import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthUserCollisionException;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.iid.FirebaseInstanceId;

import id.mimelio.sshtunnelmaker.FirestoreRepository;
import app.ui.base.BaseViewModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RegisterViewModel extends BaseViewModel<RegisterNavigator> {

    private FirestoreRepository firestoreRepository = new FirestoreRepository();

    private FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();

    public void register(String name, String username, String email, String password) {
        setLoading(true);

        firestoreRepository.getUserByUsername(username)
                .get()
                .addOnSuccessListener(queryDocumentSnapshots -> {
                    // A single matching document is enough to reject the username.
                    if (queryDocumentSnapshots.getDocuments().size() > 0) {
                        setLoading(false);
                        getModel().showToast("Username already exist!");
                    }
                    else {
                        firestoreRepository.getUsernameExceptionList().get()
                                .addOnSuccessListener((DocumentSnapshot documentSnapshot) -> {
                                    // contains() uses equals, so the check is exact and
                                    // case-sensitive; because the form lower-cases usernames, only
                                    // lower-case entries in this list can match.
                                    List<Object> exceptionList = (ArrayList<Object>) documentSnapshot.get("username");

                                    if (exceptionList.contains(username)) {
                                        setLoading(false);
                                        getModel().showToast("Username already exist!");
                                    }
                                    else {
                                        firebaseAuth.createUserWithEmailAndPassword(email, password)
                                                .addOnSuccessListener((AuthResult authResult) -> {
                                                    // On success, createUserWithEmailAndPassword signs
                                                    // the new account in, so getCurrentUser() normally
                                                    // returns it.
                                                    FirebaseUser user = firebaseAuth.getCurrentUser();
                                                    if (user != null) {
                                                        // The verification email's task isn't awaited, so
                                                        // saving the details goes ahead whether or not it is
                                                        // sent.
                                                        user.sendEmailVerification();

                                                        Map<String, Object> data = new HashMap<>();
                                                        data.put("name", name);
                                                        data.put("username", username);
                                                        // This is the same instance ID that LoginViewModel
                                                        // stores after each sign-in.
                                                        data.put("app_uuid", FirebaseInstanceId.getInstance().getId());

                                                        firestoreRepository.saveNewUserDetails(data)
                                                                .addOnSuccessListener((Void aVoid) -> {
                                                                    setLoading(false);
                                                                    getModel().registerSuccessAndCloseActivity();
                                                                })
                                                                .addOnFailureListener(e -> {
                                                                    setLoading(false);
                                                                    // The Auth account created above stays in place;
                                                                    // this only signs it out on the device.
                                                                    firebaseAuth.signOut();
                                                                    getModel().showToast("Registration successful!");
                                                                });
                                                    }
                                                })
                                                .addOnFailureListener(e -> {
                                                    setLoading(false);
                                                    // A collision exception means an existing account
                                                    // already uses this email, which gets its own
                                                    // message; every other failure gets the generic one.
                                                    if (e instanceof FirebaseAuthUserCollisionException) {
                                                        getModel().showToast("E-mail address already in use!");
                                                    }
                                                    else {
                                                        getModel().showToast("Failed to register!");
                                                    }
                                                });
                                    }
                                })
                                .addOnFailureListener(e -> {
                                    setLoading(false);
                                    getModel().showToast("Failed to register a new user!");
                                });
                    }
                })
                .addOnFailureListener(e -> {
                    setLoading(false);
                    getModel().showToast("Failed to register a new user!");
                });
    }
}
