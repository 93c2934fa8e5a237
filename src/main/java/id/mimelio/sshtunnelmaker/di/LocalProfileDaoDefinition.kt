/*
 * Lazily creates the LocalProfileDaoImpl and caches it on the generated database object, so every
 * resolution shares one DAO per database.
 */
package id.mimelio.sshtunnelmaker.di

import app.data.dao.LocalProfileDao
import app.data.dao.LocalProfileDaoImpl
import id.mimelio.sshtunnelmaker.db.AppDatabase
import id.mimelio.sshtunnelmaker.db.AppDatabase_Impl
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * The cast throws ClassCastException if the resolved AppDatabase is not the Room-generated
 * AppDatabase_Impl.
 */
val LocalProfileDaoDefinition = declaration@{ scope: Scope, parameters: DefinitionParameters ->
    val database = scope.get<AppDatabase>() as AppDatabase_Impl
    // Creates the DAO once per database instance
    val dao: LocalProfileDao = database.localProfileDao ?: synchronized(database) {
        // This re-check under the lock stops two threads that both saw null from each creating a
        // DAO.
        if (database.localProfileDao == null) {
            database.localProfileDao = LocalProfileDaoImpl(database)
        }
        database.localProfileDao
    }
    dao
}
