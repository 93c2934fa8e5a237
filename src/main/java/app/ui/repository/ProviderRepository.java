/*
 * Wraps an SshProviderDao and keeps the LiveData from a single getAllProviders call, which
 * observers share.
 */
package app.ui.repository;

import androidx.lifecycle.LiveData;

import app.data.dao.SshProviderDao;
import app.data.entity.SshProvider;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class ProviderRepository {
    public final SshProviderDao dao;
    public final LiveData<List<SshProvider>> providers;

    public ProviderRepository(SshProviderDao sshProviderDao) {
        // A null dao throws before getAllProviders is called.
        Intrinsics.checkNotNullParameter(sshProviderDao, "dao");
        this.dao = sshProviderDao;
        this.providers = sshProviderDao.getAllProviders();
    }
}
