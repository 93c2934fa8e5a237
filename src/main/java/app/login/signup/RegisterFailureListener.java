package app.login.signup;

import j.e.b.b.l.e;

import kotlin.jvm.internal.Intrinsics;

/**
 * Handles a failed profile write once the account already exists. A null exception ends in throw
 * null.
 */
public final class RegisterFailureListener implements e {
    public final RegisterUserSaver handler;

    @Override
    public final void d(Exception exc) {
        if (exc != null) {
            this.handler.presenter.form.presenter.setLoading(false);
            // auth.d() runs after loading is cleared and before the model hears anything, as
            // logout in MeMenuClickListener also calls d().
            this.handler.presenter.form.presenter.auth.d();
            RegisterCallback model = this.handler.presenter.form.presenter.getModel();
            if (model != null) {
                model.showError("Registration successful!");
            }
        } else {
            Intrinsics.checkNotNullParameter(null, "it");
            throw null;
        }
    }

    public RegisterFailureListener(RegisterUserSaver registerUserSaver) {
        this.handler = registerUserSaver;
    }
}
