package id.mimelio.sshtunnelmaker.ui.fentafen

import app.data.entity.Version
import app.fentafen.ProvidersViewModel

/**
 * Inserts the version
 * @param version version to insert
 */
public suspend fun insertVersion(viewModel: ProvidersViewModel, version: Version) {
    ProvidersViewModel.fetchProviders(viewModel)
    // Runs only after fetchProviders returns, so an exception there skips storing.
    viewModel.versionRepository.dao.insert(version)
}
