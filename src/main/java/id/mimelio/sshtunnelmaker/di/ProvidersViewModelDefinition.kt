/*
 * Combines the provider and settings repositories into a new ProvidersViewModel. The provider data
 * comes from SshProviderDao, and the settings come from OptionDao.
 */
package id.mimelio.sshtunnelmaker.di

import app.ui.repository.ProviderRepository
import app.ui.repository.SettingsRepository
import app.fentafen.ProvidersViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

val ProvidersViewModelDefinition = declaration@{ scope: Scope, parameters: DefinitionParameters ->
    val providerRepository = scope.get<ProviderRepository>()
    val settingsRepository = scope.get<SettingsRepository>()
    ProvidersViewModel(providerRepository, settingsRepository)
}
