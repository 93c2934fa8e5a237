/*
 * Writes the new account's profile after account creation succeeds and routes the write's outcome
 * to RegisterSuccessListener or RegisterFailureListener on the main thread. Name, username and the
 * presenter all come from the form reached through ReservedUsernameListener, so every listener
 * shares one presenter's loading state. A failed write signs the new user out again.
 */
package app.login.signup;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.SetOptions;
import com.google.firebase.iid.FirebaseInstanceId;

import app.sshtunnel.ui.ConfigRepository;

import java.util.HashMap;

import kotlin.jvm.internal.Intrinsics;

/**
 * Runs once the account exists. It sends the new user a verification e-mail, then merges name, username and
 * app_uuid into its stm_users document.
 */
public final class RegisterUserSaver implements OnSuccessListener<AuthResult> {
    public final ReservedUsernameListener reservedUsernameListener;

    @Override
    public void onSuccess(AuthResult authResult) {
        // With no current user, the method returns silently: nothing is written, no listener runs
        // and loading stays set.
        FirebaseUser firebaseUser = this.reservedUsernameListener.form.presenter.auth.getCurrentUser();
        if (firebaseUser != null) {
            // The verification e-mail is not awaited; the profile write goes ahead whatever its
            // outcome.
            firebaseUser.sendEmailVerification();
            HashMap hashMap = new HashMap();
            hashMap.put("name", this.reservedUsernameListener.form.name);
            hashMap.put("username", this.reservedUsernameListener.form.username);
            // Unlike in LoginUserSaver, this id is not null-checked before it goes into the map.
            hashMap.put("app_uuid", FirebaseInstanceId.getInstance().getId());
            ConfigRepository configRepository = this.reservedUsernameListener.form.presenter.repository;
            if (configRepository != null) {
                CollectionReference collection = ConfigRepository.firestore.collection("stm_users");
                FirebaseUser currentUser = ConfigRepository.firebaseAuth.getCurrentUser();
                if (currentUser != null) {
                    // SetOptions.merge() leaves other fields in the document as they are; only
                    // name, username and app_uuid are written.
                    Task<Void> task = collection.document(currentUser.getUid()).set(hashMap, SetOptions.merge());
                    OnSuccessListener<Void> successListener = new RegisterSuccessListener(this);
                    task.addOnSuccessListener(TaskExecutors.MAIN_THREAD, successListener);
                    RegisterFailureListener registerFailureListener = new RegisterFailureListener(this);
                    task.addOnFailureListener(TaskExecutors.MAIN_THREAD, registerFailureListener);
                    return;
                }
                // Reached when ConfigRepository has no current user. A NullPointerException is
                // raised after the verification e-mail was already sent, and no listener is
                // attached.
                Intrinsics.throwNpe();
                throw null;
            }
            // A null repository also throws, after the e-mail has already been sent.
            throw null;
        }
    }

    public RegisterUserSaver(ReservedUsernameListener reservedUsernameListener) {
        this.reservedUsernameListener = reservedUsernameListener;
    }
}
