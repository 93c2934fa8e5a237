/*
 * Callbacks RegisterViewModel uses to drive the screen, implemented by RegisterFragment.
 */
package id.mimelio.sshtunnelmaker.ui.auth.register;

public interface RegisterNavigator {

    void registerSuccessAndCloseActivity();

    void showToast(String message);

}
