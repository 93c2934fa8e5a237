package app.login.signup;

import com.google.firebase.firestore.DocumentSnapshot;

import app.sshtunnel.ui.ConfigRepository;

import j.e.b.b.l.f_2;
import j.e.b.b.l.h0;
import j.e.b.b.l.h_2;
import j.e.b.b.l.j_2;
import j.e.e.m.x;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

/**
 * Handles the username query result and keeps the form values for the next step.
 */
public final class UsernameCheckListener2<TResult> implements f_2 {
    public final String email;
    public final RegisterPresenter presenter;
    public final String name;
    public final String password;
    public final String username;

    @Override
    public void a(Object obj) {
        x snapshots = (x) obj;
        if (snapshots != null) {
            // Any matching document means the username is taken: loading stops and the method
            // returns without calling the model.
            if (((ArrayList) snapshots.g()).size() > 0) {
                this.presenter.setLoading(false);
                return;
            }
            ConfigRepository configRepository = this.presenter.repository;
            if (configRepository != null) {
                // Next it reads the fixed document stm_exceptions/username. Only a success
                // listener is attached, so a failed read reports nothing.
                h_2<DocumentSnapshot> task = ConfigRepository.db.a("stm_exceptions").i("username").c();
                UsernameCheckListener usernameCheckListener = new UsernameCheckListener<>(this);
                h0 taskImpl = (h0) task;
                if (taskImpl == null) {
                    throw null;
                }
                taskImpl.g(j_2.a, usernameCheckListener);
                Intrinsics.checkExpressionValueIsNotNull(taskImpl, "firestoreRepository.getU\u2026                        }");
                return;
            }
            throw null;
        }
        // A null snapshot ends in throw null.
        Intrinsics.checkNotNullParameter(null, "queryDocumentSnapshots");
        throw null;
    }

    public UsernameCheckListener2(RegisterPresenter registerPresenter, String username, String email, String password, String name) {
        this.presenter = registerPresenter;
        this.username = username;
        this.email = email;
        this.password = password;
        this.name = name;
    }
}
