package id.mimelio.sshtunnelmaker.ui.fentafen

import app.data.entity.SshProvider
import app.fentafen.ProvidersViewModel

/**
 * Inserts SSH providers
 * @param viewModel view-model
 * @param items items to insert
 */
public suspend fun insertAll(viewModel: ProvidersViewModel, items: List<SshProvider>) {
    // The whole list goes to the DAO in one call, even when empty.
    viewModel.sshProviderRepository.dao.insertAll(items)
}
