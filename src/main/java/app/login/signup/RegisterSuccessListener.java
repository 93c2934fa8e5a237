/*
 * Finishes registration after the profile write succeeds: it clears loading, tells the attached
 * view through onRegistered, then logs a Firebase Analytics sign_up event.
 */
package app.login.signup;

import android.os.Bundle;

import id.mimelio.sshtunnelmaker.App;

import com.google.android.gms.tasks.OnSuccessListener;

public final class RegisterSuccessListener implements OnSuccessListener<Void> {
    public final RegisterUserSaver handler;

    @Override
    public void onSuccess(Void result) {
        this.handler.reservedUsernameListener.form.presenter.setLoading(false);
        RegisterCallback model = this.handler.reservedUsernameListener.form.presenter.getModel();
        if (model != null) {
            model.onRegistered();
        }
        // The event is logged with method email address whether or not a view was attached.
        Bundle bundle = new Bundle();
        bundle.putString("method", "email address");
        App.getFirebaseAnalytics().logEvent("sign_up", bundle);
    }

    public RegisterSuccessListener(RegisterUserSaver registerUserSaver) {
        this.handler = registerUserSaver;
    }
}
