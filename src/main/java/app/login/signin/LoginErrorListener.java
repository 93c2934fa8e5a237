package app.login.signin;

import j.e.b.b.l.e;

import kotlin.jvm.internal.Intrinsics;

/**
 * Reports any failure as a wrong e-mail or password after clearing loading. A null exception ends
 * in throw null.
 */
public final class LoginErrorListener implements e {
    public final LoginPresenter presenter;

    @Override
    public final void d(Exception exc) {
        if (exc != null) {
            this.presenter.setLoading(false);
            LoginCallback model = this.presenter.getModel();
            if (model != null) {
                model.showError("E-mail or password is wrong");
            }
        } else {
            Intrinsics.checkNotNullParameter(null, "it");
            throw null;
        }
    }

    public LoginErrorListener(LoginPresenter loginPresenter) {
        this.presenter = loginPresenter;
    }
}
