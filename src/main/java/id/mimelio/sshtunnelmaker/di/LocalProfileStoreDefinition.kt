/*
 * Wraps the resolved LocalProfileDao in a new LocalProfileStore, the layer the profile view models
 * depend on.
 */
package id.mimelio.sshtunnelmaker.di

import app.data.dao.LocalProfileDao
import app.ui.repository.LocalProfileStore
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

val LocalProfileStoreDefinition = declaration@{ scope: Scope, parameters: DefinitionParameters ->
    val profileDao = scope.get<LocalProfileDao>()
    LocalProfileStore(profileDao)
}
