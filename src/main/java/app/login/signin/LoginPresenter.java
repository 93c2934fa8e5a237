/*
 * View model typed to LoginCallback; LoginUserSaver and the listeners it creates all reach this
 * one instance's repository and loading state.
 */
package app.login.signin;

import app.sshtunnel.ui.ConfigRepository;

import app.ui.base.BaseViewModel;

import com.google.firebase.auth.FirebaseAuth;

public final class LoginPresenter extends BaseViewModel<LoginCallback> {
    public final FirebaseAuth auth;
    public final ConfigRepository repository = new ConfigRepository();

    public LoginPresenter() {
        this.auth = FirebaseAuth.getInstance();
    }
}
