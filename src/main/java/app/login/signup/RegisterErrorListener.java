/*
 * Failure callback for account creation. It reaches the presenter through the
 * ReservedUsernameListener's form, so it shares loading state with RegisterUserSaver and its
 * listeners, and it picks one of two fixed messages by exception type.
 */
package app.login.signup;

import com.google.firebase.auth.FirebaseAuthUserCollisionException;

import com.google.android.gms.tasks.OnFailureListener;

/**
 * Reports account creation failures after clearing loading; a null exception gets the generic
 * message.
 */
public final class RegisterErrorListener implements OnFailureListener {
    public final ReservedUsernameListener reservedUsernameListener;

    @Override
    public final void onFailure(Exception exception) {
        // Loading is cleared before either branch, even when no view is attached.
        this.reservedUsernameListener.form.presenter.setLoading(false);
        // Firebase Auth raises this when the e-mail already has an account; any other type, such
        // as a network error, gets the generic text.
        if (exception instanceof FirebaseAuthUserCollisionException) {
            RegisterCallback model = this.reservedUsernameListener.form.presenter.getModel();
            if (model != null) {
                model.showError("E-mail address already in use!");
            }
        } else {
            RegisterCallback model = this.reservedUsernameListener.form.presenter.getModel();
            if (model != null) {
                model.showError("Failed to register!");
            }
        }
    }

    public RegisterErrorListener(ReservedUsernameListener reservedUsernameListener) {
        this.reservedUsernameListener = reservedUsernameListener;
    }
}
