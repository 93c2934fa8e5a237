package app.login.signin;

import com.google.android.gms.tasks.OnFailureListener;

import kotlin.jvm.internal.Intrinsics;

/**
 * Reports any failure as a wrong e-mail or password after clearing loading. A null exception ends
 * in throw null.
 */
public final class LoginErrorListener implements OnFailureListener {
    public final LoginPresenter presenter;

    @Override
    public final void onFailure(Exception exc) {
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
