/*
 * Callbacks the auth screen receives for a failed attempt, a sign-in and a sign-out.
 */
package app.ui.auth;

public interface AuthListener {
    void onAuthFailed();

    void onSignedIn();

    void onSignedOut();
}
