package app.login.signup;

import com.google.android.gms.tasks.OnFailureListener;

import kotlin.jvm.internal.Intrinsics;

/**
 * Handles a failed profile write once the account already exists.
 */
public final class RegisterFailureListener implements OnFailureListener {
    public final RegisterUserSaver handler;

    @Override
    public final void onFailure(Exception exception) {
        Intrinsics.checkNotNullParameter(exception, "it");
        this.handler.reservedUsernameListener.form.presenter.setLoading(false);
        // signOut() runs after loading is cleared and before the model hears anything, as
        // logout in MeMenuClickListener also signs out.
        this.handler.reservedUsernameListener.form.presenter.auth.signOut();
        RegisterCallback model = this.handler.reservedUsernameListener.form.presenter.getModel();
        if (model != null) {
            model.showError("Registration successful!");
        }
    }

    public RegisterFailureListener(RegisterUserSaver registerUserSaver) {
        this.handler = registerUserSaver;
    }
}
