/*
 * Updates a stored profile through the view model's repository DAO; callers must run it inside a
 * coroutine.
 */
package id.mimelio.sshtunnelmaker.ui.sshtunnel.localprofileeditor

import app.ui.sshtunnel.viewmodel.LocalProfileViewModel
import id.mimelio.sshtunnelmaker.db.entity.LocalProfile

internal suspend fun updateProfile(viewModel: LocalProfileViewModel, profile: LocalProfile) {
    viewModel.repository.dao.update(profile)
}
