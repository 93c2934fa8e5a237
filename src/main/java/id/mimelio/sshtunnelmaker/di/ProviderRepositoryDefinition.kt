/*
 * Builds a ProviderRepository over the resolved SshProviderDao, making the database's provider
 * access available to ProvidersViewModel.
 */
package id.mimelio.sshtunnelmaker.di

import app.data.dao.SshProviderDao
import app.ui.repository.ProviderRepository
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

val ProviderRepositoryDefinition = declaration@{ scope: Scope, parameters: DefinitionParameters ->
    val providerDao = scope.get<SshProviderDao>()
    ProviderRepository(providerDao)
}
