package id.mimelio.sshtunnelmaker.ui.fentafen

import app.fentafen.ProvidersViewModel

/**
 * Deletes all stored SSH providers
 * @param viewModel view-model
 */
public suspend fun deleteAll(viewModel: ProvidersViewModel) {
    // Removes every stored provider row, not only ones absent from a new list.
    viewModel.sshProviderRepository.dao.deleteAll()
}
