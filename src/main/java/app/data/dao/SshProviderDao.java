package app.data.dao;

import androidx.lifecycle.LiveData;

import app.data.entity.SshProvider;

import java.util.List;

public interface SshProviderDao {
    LiveData<List<SshProvider>> getAllProviders();

    /**
     * The implementation replaces existing rows that share an id.
     */
    Object insertProviders(List<SshProvider> providers, n.h.c<? super n.e> $completion);

    Object deleteAllProviders(n.h.c<? super n.e> $completion);
}
