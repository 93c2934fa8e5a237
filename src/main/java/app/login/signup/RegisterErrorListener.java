package app.login.signup;

import com.google.firebase.auth.FirebaseAuthUserCollisionException;

import com.google.android.gms.tasks.OnFailureListener;

/**
 * Reports account creation failures after clearing loading; a null exception gets the generic
 * message.
 */
public final class RegisterErrorListener implements OnFailureListener {
    public final UsernameCheckListener presenter;

    @Override
    public final void onFailure(Exception exc) {
        this.presenter.form.presenter.setLoading(false);
        // Only a collision with an existing account gets its own message.
        if (exc instanceof FirebaseAuthUserCollisionException) {
            RegisterCallback model = this.presenter.form.presenter.getModel();
            if (model != null) {
                model.showError("E-mail address already in use!");
            }
        } else {
            RegisterCallback model2 = this.presenter.form.presenter.getModel();
            if (model2 != null) {
                model2.showError("Failed to register!");
            }
        }
    }

    public RegisterErrorListener(UsernameCheckListener usernameCheckListener) {
        this.presenter = usernameCheckListener;
    }
}
