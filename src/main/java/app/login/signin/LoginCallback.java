/*
 * Callback contract a sign-in view implements to receive error text or a success signal.
 */
package app.login.signin;

public interface LoginCallback {

    void showError(String error);

    void onLoginSuccess();
}
