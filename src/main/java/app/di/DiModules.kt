package app.di

import app.ui.repository.LocalProfileStore
import app.ui.repository.ProviderRepository
import app.ui.repository.SettingsRepository
import app.ui.repository.VersionRepository
import app.fentafen.ProvidersViewModel
import app.ui.sshtunnel.ProfileRepositoryViewModel
import app.drawer.local.LocalProfileListViewModel
import app.ui.sshtunnel.viewmodel.LocalProfileViewModel
import id.mimelio.sshtunnelmaker.db.AppDatabase
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

object DiModules {

    val dbModule = module {
        // One database for the whole container; every DAO factory below asks this same instance,
        // so all DAOs share it.
        single { AppDatabase() }
        factory { get<AppDatabase>().sshProviderDao() }
        factory { get<AppDatabase>().optionDao() }
        factory { get<AppDatabase>().localProfileDao() }
        factory { get<AppDatabase>().maintenanceDao() }
    }

    val repositoryModule = module {
        // Repositories are singletons, so every injection point receives the same instance.
        single { ProviderRepository() }
        single { SettingsRepository() }
        single { LocalProfileStore() }
        single { VersionRepository() }
    }

    val uiModule = module {
        // Each view model is tied to the requesting owner's ViewModelStore and survives
        // configuration changes.
        viewModel { ProfileRepositoryViewModel() }
        viewModel { ProvidersViewModel() }
        viewModel { LocalProfileViewModel() }
        viewModel { LocalProfileListViewModel() }
    }
}
