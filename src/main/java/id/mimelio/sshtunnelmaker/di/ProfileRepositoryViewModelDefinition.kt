/*
 * Resolves the LocalProfileStore and constructs a fresh ProfileRepositoryViewModel over it on each
 * invocation.
 */
package id.mimelio.sshtunnelmaker.di

import app.ui.repository.LocalProfileStore
import app.ui.sshtunnel.ProfileRepositoryViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

val ProfileRepositoryViewModelDefinition = declaration@{ scope: Scope, parameters: DefinitionParameters ->
    val store = scope.get<LocalProfileStore>()
    ProfileRepositoryViewModel(store)
}
