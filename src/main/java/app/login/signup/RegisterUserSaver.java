package app.login.signup;

import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.internal.zzp;
import com.google.firebase.iid.FirebaseInstanceId;

import app.sshtunnel.ui.ConfigRepository;

import j.e.b.b.l.f_2;
import j.e.b.b.l.h0;
import j.e.b.b.l.h_2;
import j.e.b.b.l.j_2;
import j.e.e.m.z;

import java.util.HashMap;

import kotlin.jvm.internal.Intrinsics;

/**
 * Runs once the account exists. It calls i() on the new user, then merges name, username and
 * app_uuid into its stm_users document.
 */
public final class RegisterUserSaver<TResult> implements f_2 {
    public final UsernameCheckListener presenter;

    @Override
    public void a(Object obj) {
        FirebaseUser firebaseUser = this.presenter.form.presenter.auth.f;
        // With no current user nothing happens: no write, no loading reset and no callback.
        if (firebaseUser != null) {
            firebaseUser.i();
            HashMap hashMap = new HashMap();
            hashMap.put("name", this.presenter.form.name);
            hashMap.put("username", this.presenter.form.username);
            FirebaseInstanceId instanceId = FirebaseInstanceId.h();
            Intrinsics.checkExpressionValueIsNotNull(instanceId, "FirebaseInstanceId.getInstance()");
            hashMap.put("app_uuid", instanceId.f());
            ConfigRepository configRepository = this.presenter.form.presenter.repository;
            if (configRepository != null) {
                j.e.e.m.c collection = ConfigRepository.db.a("stm_users");
                FirebaseUser currentUser = ConfigRepository.firebaseAuth.f;
                if (currentUser != null) {
                    Intrinsics.checkExpressionValueIsNotNull(currentUser, "firebaseAuth.currentUser!!");
                    // The id is read from ConfigRepository.firebaseAuth, not from the presenter's
                    // auth checked above.
                    h_2<Void> task = collection.i(((zzp) currentUser).f.e).d(hashMap, z.d);
                    Intrinsics.checkExpressionValueIsNotNull(task, "db.collection(\"stm_users\u2026data, SetOptions.merge())");
                    f_2 successListener = new RegisterSuccessListener<>(this);
                    h0 taskImpl = (h0) task;
                    taskImpl.g(j_2.a, successListener);
                    RegisterFailureListener registerFailureListener = new RegisterFailureListener(this);
                    taskImpl.e(j_2.a, registerFailureListener);
                    return;
                }
                // A missing user in ConfigRepository.firebaseAuth ends in throw null here.
                Intrinsics.throwNpe();
                throw null;
            }
            // A null repository also throws, after i() has already run.
            throw null;
        }
    }

    public RegisterUserSaver(UsernameCheckListener usernameCheckListener) {
        this.presenter = usernameCheckListener;
    }
}
