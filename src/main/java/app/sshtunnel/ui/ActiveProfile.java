package app.sshtunnel.ui;

import id.mimelio.sshtunnelmaker.App;

/**
 * The active tunnel profile, kept in the default preferences as active_profile_id,
 * active_profile_name and active_profile_location.
 */
public final class ActiveProfile {
    /** No profile is active afterwards (the tunnel screen reads id "0"). */
    public static void clear() {
        App.getDefaultPreferences().edit().remove("active_profile_id").remove("active_profile_name")
                .remove("active_profile_location").apply();
    }
}
