package id.mimelio.sshtunnelmaker.ui.tunnelconfsharing;

/**
 * Callback the sharing view model uses to show messages on screen.
 */
public interface GarsaNexSharingNavigator {
    void showToast(String message);
}
