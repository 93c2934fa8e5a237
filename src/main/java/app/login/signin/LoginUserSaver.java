/*
 * Runs when an authentication Task succeeds and stores the device's Firebase instance id as
 * app_uuid in the stm_users document named by the signed-in user's uid; the AuthResult itself is
 * not read. The write's outcome goes to LoginSuccessListener or LoginFailureListener. Each holds
 * this object to reach the same LoginPresenter, so loading stays set until Firestore answers, not
 * merely until authentication succeeds.
 */
package app.login.signin;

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

public final class LoginUserSaver implements OnSuccessListener<AuthResult> {
    public final LoginPresenter presenter;

    @Override
    public void onSuccess(AuthResult authResult) {
        // If getId() returned null, the check throws and no write starts.
        String appUuid = FirebaseInstanceId.getInstance().getId();
        Intrinsics.checkExpressionValueIsNotNull(appUuid, "FirebaseInstanceId.getInstance().id");
        ConfigRepository configRepository = this.presenter.repository;
        if (configRepository != null) {
            // SetOptions.merge() below keeps existing fields: a document that already holds name
            // and username gets only app_uuid replaced and keeps the other two as they were.
            HashMap hashMap = new HashMap();
            hashMap.put("app_uuid", appUuid);
            CollectionReference collection = ConfigRepository.firestore.collection("stm_users");
            FirebaseUser firebaseUser = ConfigRepository.firebaseAuth.getCurrentUser();
            // The document id is the current user's id. With no user,
            // String.valueOf receives null instead.
            Task<Void> task = collection.document(String.valueOf(firebaseUser != null ? firebaseUser.getUid() : null)).set(hashMap, SetOptions.merge());
            OnSuccessListener<Void> successListener = new LoginSuccessListener(this);
            // Both listeners run on the main thread, and either one clears the loading state.
            task.addOnSuccessListener(TaskExecutors.MAIN_THREAD, successListener);
            LoginFailureListener loginFailureListener = new LoginFailureListener(this);
            task.addOnFailureListener(TaskExecutors.MAIN_THREAD, loginFailureListener);
            return;
        }
        // Reached only when the repository is null; throwing null raises a NullPointerException
        // and neither listener is attached.
        throw null;
    }

    public LoginUserSaver(LoginPresenter loginPresenter) {
        this.presenter = loginPresenter;
    }
}
