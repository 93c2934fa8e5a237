/*
 * Failure callback bound directly to a RegisterPresenter rather than reached through a
 * ReservedUsernameListener chain. It clears loading and shows a fixed new-user failure message if
 * a view is attached.
 */
package app.login.signup;

import com.google.android.gms.tasks.OnFailureListener;

import kotlin.jvm.internal.Intrinsics;

/**
 * Clears loading and reports a failure with a fixed message.
 */
public final class RegisterNewUserFailureListener implements OnFailureListener {
    public final RegisterPresenter presenter;

    @Override
    public final void onFailure(Exception exception) {
        // A null exception throws here, before loading is cleared.
        Intrinsics.checkNotNullParameter(exception, "it");
        this.presenter.setLoading(false);
        RegisterCallback model = this.presenter.getModel();
        if (model != null) {
            model.showError("Failed to register a new user!");
        }
    }

    public RegisterNewUserFailureListener(RegisterPresenter registerPresenter) {
        this.presenter = registerPresenter;
    }
}
