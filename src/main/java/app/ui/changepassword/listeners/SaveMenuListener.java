package app.ui.changepassword.listeners;

import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import com.basgeekball.awesomevalidation.AwesomeValidation;
import com.google.android.gms.common.api.Status;
import com.google.firebase.auth.EmailAuthCredential;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.internal.zzp;

import i.a0.t;

import app.sshtunnel.ui.ViewIds;
import id.mimelio.sshtunnelmaker.R;
import id.mimelio.sshtunnelmaker.ui.me.loggedin.changepassword.ChangePasswordActivity;

import j.e.b.b.g.a.cj;
import j.e.b.b.l.h0;
import j.e.b.b.l.h_2;
import j.e.b.b.l.j_2;
import j.e.e.g.e.a.a1;
import j.e.e.g.e.a.i1;
import j.e.e.g.e.a.v;
import j.e.e.g.e.a.z;

import kotlin.jvm.internal.Intrinsics;

/**
 * Starts a password change from the toolbar save item. It validates the form and re-authenticates
 * with the current password. It then hands off to ReauthSuccessListener on success or
 * WrongPasswordListener on failure.
 */
public final class SaveMenuListener implements Toolbar.OnMenuItemClickListener {

	public final ChangePasswordActivity activity;

	@Override
	public final boolean onMenuItemClick(MenuItem menuItem) {
		if (menuItem != null) {
			// Only the save item is handled; any other item is reported as not handled.
			if (menuItem.getItemId() == R.id.action_save) {
				AwesomeValidation awesomeValidation = activity.validation;
				if (awesomeValidation != null) {
					// When validation fails, nothing is sent, but the click still counts as
					// handled.
					if (awesomeValidation.validate()) {
						ChangePasswordActivity activity = this.activity;
						MenuItem saveMenuItem = activity.saveMenuItem;
						if (saveMenuItem == null) {
							Intrinsics.throwUninitializedPropertyAccessException("menuItemSave");
							throw null;
						}
						// Disabled so a second tap cannot start a parallel re-authentication.
						// WrongPasswordListener and PasswordUpdateFailureListener enable it again
						// on failure, and on success the activity finishes.
						saveMenuItem.setEnabled(false);
						FirebaseUser firebaseUser = activity.currentUser;
						if (firebaseUser != null) {
							// A user without this email value ends in an exception instead of
							// being re-authenticated.
							String email = ((zzp) firebaseUser).f.j;
							if (email != null) {
								EditText editText = (EditText) activity.findViewByIdCached(ViewIds.txtCurrentPassword);
								Intrinsics.checkExpressionValueIsNotNull(editText, "txtCurrentPassword");
								String currentPassword = editText.getText().toString();
								t.h(email);
								t.h(currentPassword);
								t.h(email);
								// The second argument is always null, so this throws whenever the
								// current password field is empty.
								if (TextUtils.isEmpty(currentPassword) && TextUtils.isEmpty(null)) {
									throw new IllegalArgumentException("Cannot create an EmailAuthCredential without a password or emailLink.");
								}
								FirebaseUser firebaseUser2 = activity.currentUser;
								if (firebaseUser2 != null) {
									FirebaseAuth firebaseAuth = FirebaseAuth.getInstance(firebaseUser2.z());
									if (firebaseAuth == null) {
										throw null;
									}
									t.l(firebaseUser2);
									// Re-authenticate with the current password before the new one is set
									EmailAuthCredential emailCredential = new EmailAuthCredential(email, currentPassword, null, null, false);
									h_2 task;
									// The branch depends on whether field f of the credential is
									// empty. The z request carries e, f and the user's tenant id.
									if ("password".equals(!TextUtils.isEmpty(emailCredential.f) ? "password" : "emailLink")) {
										j.e.e.g.e.a.g_2 authClient = firebaseAuth.e;
										j.e.e.c app = firebaseAuth.a_5;
										String credentialEmail = emailCredential.e;
										String credentialPassword = emailCredential.f;
										String tenantId = firebaseUser2.C();
										FirebaseAuth.d callback = firebaseAuth.new d();
										if (authClient == null) {
											throw null;
										}
										i1 request = new z(credentialEmail, credentialPassword, tenantId);
										request.c(app);
										request.d(firebaseUser2);
										request.f(callback);
										request.e(callback);
										task = authClient.d(request).j(new j.e.e.g.e.a.h_2(authClient, request));
									} else if (firebaseAuth.g(emailCredential.g)) {
										// On this path no request is sent; the task is built from
										// a fixed Status.
										task = cj.I(a1.a(new Status(17072, null)));
									} else {
										j.e.e.g.e.a.g_2 authClient = firebaseAuth.e;
										j.e.e.c app = firebaseAuth.a_5;
										FirebaseAuth.d callback = firebaseAuth.new d();
										if (authClient == null) {
											throw null;
										}
										i1 request = new v(emailCredential);
										request.c(app);
										request.d(firebaseUser2);
										request.f(callback);
										request.e(callback);
										task = authClient.d(request).j(new j.e.e.g.e.a.h_2(authClient, request));
									}
									// Every failure of this task, whatever its cause, is reported
									// as a wrong current password.
									ReauthSuccessListener reauthSuccessListener = new ReauthSuccessListener<>(activity);
									h0 taskImpl = (h0) task;
									taskImpl.g(j_2.a, reauthSuccessListener);
									WrongPasswordListener wrongPasswordListener = new WrongPasswordListener(activity);
									taskImpl.e(j_2.a, wrongPasswordListener);
								} else {
									Intrinsics.throwUninitializedPropertyAccessException("user");
									throw null;
								}
							} else {
								Intrinsics.throwNpe();
								throw null;
							}
						} else {
							Intrinsics.throwUninitializedPropertyAccessException("user");
							throw null;
						}
					}
					// Returns true for the save item whether or not validation passed.
					return true;
				}
				Intrinsics.throwUninitializedPropertyAccessException("awesomeValidation");
				throw null;
			}
			return false;
		}
		Intrinsics.checkNotNullParameter(null, "menuItem");
		throw null;
	}

	public SaveMenuListener(ChangePasswordActivity activity) {
		this.activity = activity;
	}
}
