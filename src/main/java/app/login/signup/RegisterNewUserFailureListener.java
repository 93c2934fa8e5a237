package app.login.signup;

import com.google.android.gms.tasks.OnFailureListener;

import kotlin.jvm.internal.Intrinsics;

/**
 * Clears loading and reports a failure with a fixed message. A null exception ends in throw null.
 */
public final class RegisterNewUserFailureListener implements OnFailureListener {
    public final RegisterPresenter presenter;

    @Override
    public final void onFailure(Exception exc) {
        if (exc != null) {
            this.presenter.setLoading(false);
            RegisterCallback model = this.presenter.getModel();
            if (model != null) {
                model.showError("Failed to register a new user!");
            }
        } else {
            Intrinsics.checkNotNullParameter(null, "it");
            throw null;
        }
    }

    public RegisterNewUserFailureListener(RegisterPresenter registerPresenter) {
        this.presenter = registerPresenter;
    }
}
