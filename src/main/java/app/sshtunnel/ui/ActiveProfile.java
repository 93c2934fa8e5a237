/*
 * Writes and erases the active profile in one preference edit each, so the three keys always
 * change together.
 */
package app.sshtunnel.ui;

import id.mimelio.sshtunnelmaker.App;

/**
 * The active tunnel profile, kept in the default preferences as active_profile_id,
 * active_profile_name and active_profile_location.
 */
public final class ActiveProfile {
    /** The tunnel screen connects with this profile; location is local, my_account or shared_with_me. */
    public static void store(String id, String name, String location) {
        // apply updates the in-memory preferences at once and writes to disk later, so a read
        // right after, such as ProfileAdapter's next bind, already sees the new values.
        App.getDefaultPreferences().edit().putString("active_profile_id", id).putString("active_profile_name", name)
                .putString("active_profile_location", location).apply();
    }

    /** No profile is active afterwards (the tunnel screen reads id "0"). */
    public static void clear() {
        App.getDefaultPreferences().edit().remove("active_profile_id").remove("active_profile_name")
                .remove("active_profile_location").apply();
    }
}
