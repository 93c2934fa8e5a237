/*
 * Resolves the LocalProfileStore and returns a new LocalProfileViewModel backed by it on each
 * invocation.
 */
package id.mimelio.sshtunnelmaker.di

import app.ui.repository.LocalProfileStore
import app.ui.sshtunnel.viewmodel.LocalProfileViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

val LocalProfileViewModelDefinition = declaration@{ scope: Scope, parameters: DefinitionParameters ->
    val store = scope.get<LocalProfileStore>()
    LocalProfileViewModel(store)
}
