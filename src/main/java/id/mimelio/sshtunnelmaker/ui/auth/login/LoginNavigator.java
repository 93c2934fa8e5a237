/*
 * Callbacks LoginViewModel uses to drive the screen, implemented by LoginFragment.
 */
package id.mimelio.sshtunnelmaker.ui.auth.login;

public interface LoginNavigator {

    void loginSuccessAndCloseActivity();

    void showToast(String message);

}
