package id.mimelio.sshtunnelmaker.ui.sshtunnel.localprofileeditor

import id.mimelio.sshtunnelmaker.db.entity.LocalProfile

/**
 * Declared suspend, so it must be called from a coroutine.
 */
internal suspend fun updateProfile(viewModel: LocalProfileEditorViewModel, profile: LocalProfile) {
    viewModel.repository.dao.update(profile)
}
