package app.login.signup;

import com.google.android.gms.tasks.OnFailureListener;

import kotlin.jvm.internal.Intrinsics;

/**
 * Reports a failure with a fixed message and leaves loading unchanged. A null exception ends in
 * throw null.
 */
public final class RegisterNewUserFailureListener implements OnFailureListener {
    public final RegisterPresenter presenter;

    @Override
    public final void onFailure(Exception exc) {
        if (exc != null) {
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
