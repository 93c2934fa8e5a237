/*
 * Groups the app's Koin declarations into three modules for storage, repositories and screens.
 * Each entry passes the resolving Koin scope and the call's parameters to its definition class.
 */
package app.di

import id.mimelio.sshtunnelmaker.di.*
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

object DiModules {

    val dbModule = module {
        // single keeps one database for the whole container, while the factory entries below build
        // a new DAO on every request.
        single { AppDatabaseDefinition(this, it) }
        factory { SshProviderDaoDefinition(this, it) }
        factory { OptionDaoDefinition(this, it) }
        factory { LocalProfileDaoDefinition(this, it) }
        factory { MaintenanceDaoDefinition(this, it) }
    }

    val repositoryModule = module {
        single { ProviderRepositoryDefinition(this, it) }
        single { SettingsRepositoryDefinition(this, it) }
        single { LocalProfileStoreDefinition(this, it) }
        single { VersionRepositoryDefinition(this, it) }
    }

    val uiModule = module {
        // viewModel scopes each instance to the requesting Android ViewModel store rather than to
        // the container.
        viewModel { ProfileRepositoryViewModelDefinition(this, it) }
        viewModel { ProvidersViewModelDefinition(this, it) }
        viewModel { LocalProfileViewModelDefinition(this, it) }
        viewModel { LocalProfileListViewModelDefinition(this, it) }
    }
}
