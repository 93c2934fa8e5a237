/*
 * Callbacks through which MeViewModel picks which of three account screens its host shows.
 */
package id.mimelio.sshtunnelmaker.ui.main.me;

public interface MeNavigator {
    void showMeLoggedOut();
    void showMeLoggedInUnverified();
    void showMeLoggedIn();
}
