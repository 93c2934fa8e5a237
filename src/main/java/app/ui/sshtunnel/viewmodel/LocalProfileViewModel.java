/*
 * Keeps only the LocalProfileStore given at construction. A null store fails immediately in the
 * Kotlin parameter check instead of later on use.
 */
package app.ui.sshtunnel.viewmodel;

import androidx.lifecycle.ViewModel;

import app.ui.repository.LocalProfileStore;

import kotlin.jvm.internal.Intrinsics;

public final class LocalProfileViewModel extends ViewModel{

    public final LocalProfileStore repository;

    public LocalProfileViewModel(LocalProfileStore localProfileRepository) {
        super();
        Intrinsics.checkNotNullParameter(localProfileRepository, "localProfileRepository");
        this.repository = localProfileRepository;
    }
}
