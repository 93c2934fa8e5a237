/*
 * Wraps a LocalProfileDao, calling getAllProfiles once in the constructor and keeping that
 * LiveData so all observers share one stream.
 */
package app.ui.repository;

import androidx.lifecycle.LiveData;

import app.data.dao.LocalProfileDao;

import id.mimelio.sshtunnelmaker.db.entity.LocalProfile;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class LocalProfileStore {
    public final LocalProfileDao dao;
    public final LiveData<List<LocalProfile>> profiles;

    public LocalProfileStore(LocalProfileDao localProfileDao) {
        // A null dao throws here, before any query is made.
        Intrinsics.checkNotNullParameter(localProfileDao, "dao");
        this.dao = localProfileDao;
        this.profiles = localProfileDao.getAllProfiles();
    }
}
