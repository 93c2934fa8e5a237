package app.ui.changepassword.listeners;

import android.widget.EditText;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import i.a0.t;

import app.sshtunnel.ui.ViewIds;
import id.mimelio.sshtunnelmaker.ui.me.loggedin.changepassword.ChangePasswordActivity;

import j.e.b.b.l.f_2;
import j.e.b.b.l.h0;
import j.e.b.b.l.h_2;
import j.e.b.b.l.j_2;
import j.e.e.g.e.a.i1;
import j.e.e.g.e.a.u0;

import kotlin.jvm.internal.Intrinsics;

/**
 * Runs once the current password is accepted. It reads the new password and sends the update
 * request for the same user. The final success and failure listeners are chained onto that
 * request.
 */
public final class ReauthSuccessListener<TResult> implements f_2 {

	public final ChangePasswordActivity activity;

	@Override
	public void a(Object result) {
		ChangePasswordActivity activity2 = this.activity;
		FirebaseUser firebaseUser = activity2.currentUser;
		if (firebaseUser != null) {
			// The new password is read here, not at save time. Edits made while re-authentication
			// was in flight are the ones that get sent.
			EditText editText = (EditText) activity2.findViewByIdCached(ViewIds.txtNewPassword);
			Intrinsics.checkExpressionValueIsNotNull(editText, "txtNewPassword");
			String password = editText.getText().toString();
			t.h(password);
			FirebaseAuth firebaseAuth = FirebaseAuth.getInstance(firebaseUser.z());
			if (firebaseAuth == null) {
				throw null;
			}
			t.l(firebaseUser);
			t.h(password);
			j.e.e.g.e.a.g_2 authClient = firebaseAuth.e;
			j.e.e.c app = firebaseAuth.a_5;
			FirebaseAuth.d callback = firebaseAuth.new d();
			if (authClient != null) {
				// Built and wired the same way as the re-authentication request in
				// SaveMenuListener: app, user, then the callback twice.
				i1 request = new u0(password);
				request.c(app);
				request.d(firebaseUser);
				request.f(callback);
				request.e(callback);
				h_2 task = authClient.d(request).j(new j.e.e.g.e.a.h_2(authClient, request));
				PasswordUpdateSuccessListener passwordUpdateSuccessListener = new PasswordUpdateSuccessListener<>(this);
				h0 taskImpl = (h0) task;
				taskImpl.g(j_2.a, passwordUpdateSuccessListener);
				PasswordUpdateFailureListener passwordUpdateFailureListener = new PasswordUpdateFailureListener(this);
				taskImpl.e(j_2.a, passwordUpdateFailureListener);
				return;
			}
			// A null auth client ends in an exception, and no listener is attached.
			throw null;
		} else {
			Intrinsics.throwUninitializedPropertyAccessException("user");
			throw null;
		}
	}

	public ReauthSuccessListener(ChangePasswordActivity activity2) {
		this.activity = activity2;
	}

}
