/*
 * Returns the option DAO from the shared database; any caching is left to Room's generated
 * optionDao().
 */
package id.mimelio.sshtunnelmaker.di

import id.mimelio.sshtunnelmaker.db.AppDatabase
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

val OptionDaoDefinition = declaration@{ scope: Scope, parameters: DefinitionParameters ->
    val database = scope.get<AppDatabase>()
    database.optionDao()
}
