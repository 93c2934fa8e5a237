package app.login.signin;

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
 * Runs after sign-in and merges the instance id as app_uuid into the current user's stm_users
 * document. The listeners below report the outcome.
 */
public final class LoginUserSaver<TResult> implements f_2 {
    public final LoginPresenter presenter;

    @Override
    public void a(Object obj) {
        FirebaseInstanceId instanceId = FirebaseInstanceId.h();
        Intrinsics.checkExpressionValueIsNotNull(instanceId, "FirebaseInstanceId.getInstance()");
        String appUuid = instanceId.f();
        Intrinsics.checkExpressionValueIsNotNull(appUuid, "FirebaseInstanceId.getInstance().id");
        ConfigRepository configRepository = this.presenter.repository;
        if (configRepository != null) {
            HashMap hashMap = new HashMap();
            hashMap.put("app_uuid", appUuid);
            j.e.e.m.c collection = ConfigRepository.db.a("stm_users");
            FirebaseUser firebaseUser = ConfigRepository.firebaseAuth.f;
            // The document id is the current user's id read through zzp. With no user,
            // String.valueOf receives null instead.
            h_2<Void> task = collection.i(String.valueOf(firebaseUser != null ? ((zzp) firebaseUser).f.e : null)).d(hashMap, z.d);
            Intrinsics.checkExpressionValueIsNotNull(task, "db.collection(\"stm_users\u2026data, SetOptions.merge())");
            f_2 successListener = new LoginSuccessListener<>(this);
            h0 taskImpl = (h0) task;
            // Both listeners run on j_2.a, and either one clears the loading state.
            taskImpl.g(j_2.a, successListener);
            LoginFailureListener loginFailureListener = new LoginFailureListener(this);
            taskImpl.e(j_2.a, loginFailureListener);
            return;
        }
        // A null repository ends in throw null before any write is made.
        throw null;
    }

    public LoginUserSaver(LoginPresenter loginPresenter) {
        this.presenter = loginPresenter;
    }
}
