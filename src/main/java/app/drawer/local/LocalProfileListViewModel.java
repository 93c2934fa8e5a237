/*
 * Exposes the local profile store and its profiles LiveData to the UI. A null store is rejected at
 * construction.
 */
package app.drawer.local;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import app.ui.repository.LocalProfileStore;

import id.mimelio.sshtunnelmaker.db.entity.LocalProfile;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class LocalProfileListViewModel extends ViewModel {
    public final LocalProfileStore repository;
    public LiveData<List<LocalProfile>> profiles;

    public LocalProfileListViewModel(LocalProfileStore localProfileRepository) {
        super();
        Intrinsics.checkNotNullParameter(localProfileRepository, "localProfileRepository");
        this.repository = localProfileRepository;
        // Copies the store's LiveData reference once; if the store later replaces its field, this
        // reference is not updated.
        this.profiles = this.repository.profiles;
    }
}
