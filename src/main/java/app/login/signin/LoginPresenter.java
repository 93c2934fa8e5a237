package app.login.signin;

import app.sshtunnel.ui.ConfigRepository;

import app.ui.base.BaseViewModel;

import com.google.firebase.auth.FirebaseAuth;

import n.j.b.g_2;

/**
 * Holds FirebaseAuth. Listeners only null-check repository, then use ConfigRepository's static db
 * and firebaseAuth.
 */
public final class LoginPresenter extends BaseViewModel<LoginCallback> {
    public final FirebaseAuth auth;
    public final ConfigRepository repository = new ConfigRepository();

    public LoginPresenter() {
        FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
        g_2.b(firebaseAuth, "FirebaseAuth.getInstance()");
        this.auth = firebaseAuth;
    }
}
