/*
 * View model for authentication; its generic type makes getModel return an AuthListener, and
 * FirebaseAuth's default instance is taken once at construction.
 */
package app.ui.auth;

import com.google.firebase.auth.FirebaseAuth;

import app.sshtunnel.ui.ConfigRepository;
import app.ui.base.BaseViewModel;

public final class AuthViewModel extends BaseViewModel<AuthListener> {
    public final ConfigRepository session = new ConfigRepository();
    public final FirebaseAuth auth;

    public AuthViewModel() {
        this.auth = FirebaseAuth.getInstance();
    }
}
