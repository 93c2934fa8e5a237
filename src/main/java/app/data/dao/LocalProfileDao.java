/*
 * Declares the operations on stored local profiles: an observable list of all profiles, a direct
 * lookup by id, a direct insert, and suspending delete and update.
 */
package app.data.dao;

import androidx.lifecycle.LiveData;

import id.mimelio.sshtunnelmaker.db.entity.LocalProfile;

import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public interface LocalProfileDao {
    LiveData<List<LocalProfile>> getAllProfiles();


    LocalProfile getById(int profileId);

    void insert(LocalProfile profile);

    Object delete(LocalProfile profile, Continuation<? super Unit> continuation);

    Object update(LocalProfile profile, Continuation<? super Unit> continuation);

}
