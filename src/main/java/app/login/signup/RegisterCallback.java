/*
 * Callback contract a sign-up view implements to receive error text or a signal that registration
 * completed.
 */
package app.login.signup;

public interface RegisterCallback {

    void showError(String error);

    void onRegistered();
}
