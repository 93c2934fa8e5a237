/*
 * Handles a failed stm_users write that LoginUserSaver starts after authentication succeeded. It
 * reaches the presenter through that saver, clears loading and shows a generic login failure if a
 * view is attached.
 */
package app.login.signin;

import com.google.android.gms.tasks.OnFailureListener;

import kotlin.jvm.internal.Intrinsics;

public final class LoginFailureListener implements OnFailureListener {
    public final LoginUserSaver handler;

    @Override
    public final void onFailure(Exception exception) {
        Intrinsics.checkNotNullParameter(exception, "it");
        this.handler.presenter.setLoading(false);
        LoginCallback model = this.handler.presenter.getModel();
        if (model != null) {
            model.showError("Login failed!");
        }
    }

    public LoginFailureListener(LoginUserSaver loginUserSaver) {
        this.handler = loginUserSaver;
    }
}
