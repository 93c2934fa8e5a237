package app.data.dao;

import androidx.lifecycle.LiveData;

import id.mimelio.sshtunnelmaker.db.entity.LocalProfile;

import java.util.List;

public interface LocalProfileDao {
    LiveData<List<LocalProfile>> getAllProfiles();


    /**
     * The implementation returns null when no row has this id.
     */
    LocalProfile getProfileById(int profileId);

    void insertProfile(LocalProfile profile);

    Object deleteProfile(LocalProfile profile, n.h.c<? super n.e> continuation);

    Object updateProfile(LocalProfile profile, n.h.c<? super n.e> continuation);

}
