package id.mimelio.sshtunnelmaker.ui.fentafen

import app.data.entity.Version
import app.fentafen.ProvidersViewModel

/**
 * Update version in db
 * @param version version to update
 */
public suspend fun updateVersion(viewModel: ProvidersViewModel, version: Version) {
    ProvidersViewModel.fetchProviders(viewModel)
    // Reached only if fetchProviders returns normally, so the version changes afterwards.
    viewModel.versionRepository.dao.update(version)
}
