/*
 * Callback the sharing ViewModel uses to show a message on screen.
 */
package id.mimelio.sshtunnelmaker.ui.main.me.loggedin.myconfs.sharing;

public interface SharingNavigator {
    void showToast(String string);
}
