/*
 * Completes a sign-in once the stm_users write succeeds: it clears loading on the saver's
 * presenter, tells the attached view, then logs a Firebase Analytics login event.
 */
package app.login.signin;

import android.os.Bundle;

import id.mimelio.sshtunnelmaker.App;

import com.google.android.gms.tasks.OnSuccessListener;

public final class LoginSuccessListener implements OnSuccessListener<Void> {
    public final LoginUserSaver handler;

    @Override
    public void onSuccess(Void result) {
        this.handler.presenter.setLoading(false);
        LoginCallback model = this.handler.presenter.getModel();
        if (model != null) {
            model.onLoginSuccess();
        }
        // The event is logged even when no view is attached, with method set to email address.
        Bundle bundle = new Bundle();
        bundle.putString("method", "email address");
        App.getFirebaseAnalytics().logEvent("login", bundle);
    }

    public LoginSuccessListener(LoginUserSaver loginUserSaver) {
        this.handler = loginUserSaver;
    }
}
