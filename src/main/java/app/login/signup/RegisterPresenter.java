/*
 * View model typed to RegisterCallback; the registration listeners reach it through the
 * ReservedUsernameListener's form and share its auth, repository and loading state.
 */
package app.login.signup;

import app.sshtunnel.ui.ConfigRepository;

import app.ui.base.BaseViewModel;

import com.google.firebase.auth.FirebaseAuth;

public final class RegisterPresenter extends BaseViewModel<RegisterCallback> {
    public final FirebaseAuth auth;
    public final ConfigRepository repository = new ConfigRepository();

    public RegisterPresenter() {
        this.auth = FirebaseAuth.getInstance();
    }
}
