package id.mimelio.sshtunnelmaker.di

import app.data.dao.OptionDao
import app.ui.repository.SettingsRepository
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Wraps the OptionDao from this scope; resolution fails without it.
 */
val SettingsRepositoryDefinition = declaration@{ scope: Scope, parameters: DefinitionParameters ->
    val optionDao = scope.get<OptionDao>()
    SettingsRepository(optionDao)
}
