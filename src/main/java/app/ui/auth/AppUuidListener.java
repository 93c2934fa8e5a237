package app.ui.auth;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.iid.FirebaseInstanceId;

import j.e.e.m.h_2;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt__IndentKt;

public final class AppUuidListener<T> implements h_2 {
    public final AuthViewModel viewModel;

    public AppUuidListener(AuthViewModel authViewModel) {
        this.viewModel = authViewModel;
    }

    @Override
    public void a(Object value, FirebaseFirestoreException firebaseFirestoreException) {
        DocumentSnapshot documentSnapshot = (DocumentSnapshot) value;
        String appUuid = documentSnapshot != null ? documentSnapshot.getString("app_uuid") : null;
        FirebaseInstanceId instanceId = FirebaseInstanceId.getInstance();
        Intrinsics.checkExpressionValueIsNotNull(instanceId, "FirebaseInstanceId.getInstance()");
        boolean sameInstance = StringsKt__IndentKt.d(appUuid, instanceId.f(), false);
        // signed in from another app instance: sign out here
        if (!sameInstance) {
            this.viewModel.auth.d();
            // getModel() can be null once the listener is collected, which would throw here.
            this.viewModel.getModel().onSignedOut();
        }
    }
}
