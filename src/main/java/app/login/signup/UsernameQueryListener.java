/*
 * First step of sign-up, run with the result of a query for the chosen username. A match refuses
 * the name; no match moves on to the reserved-name check. The form's username, email, password and
 * name are kept in final fields, so ReservedUsernameListener and the listeners after it read them
 * through this object.
 */
package app.login.signup;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import app.sshtunnel.ui.ConfigRepository;

import kotlin.jvm.internal.Intrinsics;

/**
 * Handles the username query result and keeps the form values for the next step.
 */
public final class UsernameQueryListener implements OnSuccessListener<QuerySnapshot> {
    public final String email;
    public final RegisterPresenter presenter;
    public final String name;
    public final String password;
    public final String username;

    @Override
    public void onSuccess(QuerySnapshot snapshots) {
        // A null snapshot throws NullPointerException here, naming the parameter, before any state
        // changes.
        Intrinsics.checkNotNullParameter(snapshots, "queryDocumentSnapshots");
        // Any matching document means the username is taken: loading stops and the model shows
        // the same message as for a reserved name.
        if (snapshots.getDocuments().size() > 0) {
            // Loading stops even when no model is attached, so the form is usable again; only the
            // message needs the model.
            this.presenter.setLoading(false);
            RegisterCallback model = this.presenter.getModel();
            if (model != null) {
                model.showError("Username already exist!");
            }
            return;
        }
        ConfigRepository configRepository = this.presenter.repository;
        if (configRepository != null) {
            // Next it reads the fixed document stm_exceptions/username. A failed read is
            // reported as a failed username query is.
            Task<DocumentSnapshot> task = ConfigRepository.firestore.collection("stm_exceptions").document("username").get();
            ReservedUsernameListener reservedUsernameListener = new ReservedUsernameListener(this);
            // Both listeners run on the main thread, because they change the presenter's loading
            // state and its view.
            task.addOnSuccessListener(TaskExecutors.MAIN_THREAD, reservedUsernameListener);
            task.addOnFailureListener(TaskExecutors.MAIN_THREAD, new RegisterNewUserFailureListener(this.presenter));
            return;
        }
        throw null;
    }

    public UsernameQueryListener(RegisterPresenter registerPresenter, String username, String email, String password, String name) {
        this.presenter = registerPresenter;
        this.username = username;
        this.email = email;
        this.password = password;
        this.name = name;
    }
}
