package app.login.signin;

import android.os.Bundle;

import id.mimelio.sshtunnelmaker.App;

import j.e.b.b.l.f_2;

/**
 * Runs after the user document write succeeds: it stops loading before notifying the model, then
 * logs a login event.
 */
public final class LoginSuccessListener<TResult> implements f_2 {
    public final LoginUserSaver handler;

    @Override
    public void a(Object obj) {
        Void obj2 = (Void) obj;
        this.handler.presenter.setLoading(false);
        LoginCallback model = this.handler.presenter.getModel();
        if (model != null) {
            model.onLoginSuccess();
        }
        Bundle bundle = new Bundle();
        // Same method value as the sign_up event sent by RegisterSuccessListener.
        bundle.putString("method", "email address");
        App.getFirebaseAnalytics().a("login", bundle);
    }

    public LoginSuccessListener(LoginUserSaver loginUserSaver) {
        this.handler = loginUserSaver;
    }
}
