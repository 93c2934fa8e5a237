/*
 * Inserts a profile through the view model's repository DAO, as a plain non-suspending call.
 */
package id.mimelio.sshtunnelmaker.ui.sshtunnel.localprofileeditor

import app.ui.sshtunnel.viewmodel.LocalProfileViewModel
import id.mimelio.sshtunnelmaker.db.entity.LocalProfile

internal fun insertProfile(viewModel: LocalProfileViewModel, profile: LocalProfile) {
    viewModel.repository.dao.insert(profile)
}
