package id.mimelio.sshtunnelmaker.ui.sshtunnel.localprofileeditor

import id.mimelio.sshtunnelmaker.db.entity.LocalProfile

/**
 * Not suspend, so the insert runs on whatever thread the caller uses.
 */
internal fun insertProfile(viewModel: LocalProfileEditorViewModel, profile: LocalProfile) {
    viewModel.repository.dao.insert(profile)
}
