/*
 * Keeps only the LocalProfileStore it was constructed with. Passing null fails at once through the
 * Kotlin parameter check.
 */
package app.ui.sshtunnel;

import androidx.lifecycle.ViewModel;

import app.ui.repository.LocalProfileStore;

import kotlin.jvm.internal.Intrinsics;

public final class ProfileRepositoryViewModel extends ViewModel {

    public final LocalProfileStore repository;

    public ProfileRepositoryViewModel(LocalProfileStore localProfileRepository) {
        super();
        Intrinsics.checkNotNullParameter(localProfileRepository, "localProfileRepository");
        this.repository = localProfileRepository;
    }
}
