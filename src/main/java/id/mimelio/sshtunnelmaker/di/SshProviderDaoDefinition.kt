/*
 * Lazily creates SshProviderDaoImpl and caches it on the generated database, so every resolution
 * shares one DAO per database.
 */
package id.mimelio.sshtunnelmaker.di

import app.data.dao.SshProviderDao
import app.data.dao.SshProviderDaoImpl
import id.mimelio.sshtunnelmaker.db.AppDatabase
import id.mimelio.sshtunnelmaker.db.AppDatabase_Impl
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * The resolved AppDatabase must be AppDatabase_Impl; any other subclass fails the cast here.
 */
val SshProviderDaoDefinition = declaration@{ scope: Scope, parameters: DefinitionParameters ->
    val database = scope.get<AppDatabase>() as AppDatabase_Impl
    // Creates the DAO once per database instance
    val dao: SshProviderDao = database.sshProviderDao ?: synchronized(database) {
        // This is re-checked after taking the lock, because another thread may have set the field
        // while this one waited.
        if (database.sshProviderDao == null) {
            database.sshProviderDao = SshProviderDaoImpl(database)
        }
        database.sshProviderDao
    }
    dao
}
