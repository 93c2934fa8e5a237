/*
 * Failure callback bound to one LoginPresenter. The exception is only null-checked and never
 * inspected, so a network error and a bad password give the user the same text.
 */
package app.login.signin;

import com.google.android.gms.tasks.OnFailureListener;

import kotlin.jvm.internal.Intrinsics;

/**
 * Reports any failure as a wrong e-mail or password after clearing loading.
 */
public final class LoginErrorListener implements OnFailureListener {
    public final LoginPresenter presenter;

    @Override
    public final void onFailure(Exception exception) {
        // A null exception throws here, before setLoading(false) runs.
        Intrinsics.checkNotNullParameter(exception, "it");
        this.presenter.setLoading(false);
        LoginCallback model = this.presenter.getModel();
        if (model != null) {
            model.showError("E-mail or password is wrong");
        }
    }

    public LoginErrorListener(LoginPresenter loginPresenter) {
        this.presenter = loginPresenter;
    }
}
