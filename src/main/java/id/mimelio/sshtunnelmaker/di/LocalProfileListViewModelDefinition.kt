/*
 * Resolves the LocalProfileStore and builds a new LocalProfileListViewModel around it each time it
 * is invoked.
 */
package id.mimelio.sshtunnelmaker.di

import app.ui.repository.LocalProfileStore
import app.drawer.local.LocalProfileListViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

val LocalProfileListViewModelDefinition =
    declaration@{ scope: Scope, parameters: DefinitionParameters ->
        val store = scope.get<LocalProfileStore>()
        LocalProfileListViewModel(store)
    }
