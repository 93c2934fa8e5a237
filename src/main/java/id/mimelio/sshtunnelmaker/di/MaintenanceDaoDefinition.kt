/*
 * Lazily creates MaintenanceDaoImpl and caches it on the generated database, so repeat resolutions
 * reuse one DAO per database.
 */
package id.mimelio.sshtunnelmaker.di

import app.data.dao.MaintenanceDao
import app.data.dao.MaintenanceDaoImpl
import id.mimelio.sshtunnelmaker.db.AppDatabase
import id.mimelio.sshtunnelmaker.db.AppDatabase_Impl
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * The cast requires the Room-generated AppDatabase_Impl and throws otherwise.
 */
val MaintenanceDaoDefinition = declaration@{ scope: Scope, parameters: DefinitionParameters ->
    val database = scope.get<AppDatabase>() as AppDatabase_Impl
    // Creates the DAO once per database instance
    val dao: MaintenanceDao = database.maintenanceDao ?: synchronized(database) {
        // This second null check runs under the database's monitor, so only the first thread to
        // arrive constructs the DAO.
        if (database.maintenanceDao == null) {
            database.maintenanceDao = MaintenanceDaoImpl(database)
        }
        database.maintenanceDao
    }
    dao
}
