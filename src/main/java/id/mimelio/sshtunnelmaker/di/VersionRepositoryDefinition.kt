/*
 * Wraps the resolved MaintenanceDao in a new VersionRepository each time the definition is
 * invoked.
 */
package id.mimelio.sshtunnelmaker.di

import app.data.dao.MaintenanceDao
import app.ui.repository.VersionRepository
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

val VersionRepositoryDefinition = declaration@{ scope: Scope, parameters: DefinitionParameters ->
    val maintenanceDao = scope.get<MaintenanceDao>()
    VersionRepository(maintenanceDao)
}
