/*
 * Logs, then updates the stored version in the background within the callback view-model's
 * coroutine scope.
 */
package id.mimelio.sshtunnelmaker.ui.fentafen

import android.util.Log
import androidx.lifecycle.viewModelScope
import app.data.entity.Version
import app.fentafen.VersionCheckCallback
import kotlinx.coroutines.launch

/**
 * Updates the stored version
 * @param version version to update
 */
public fun updateIfNeeded(callback: VersionCheckCallback, version: Version) {
    Log.d("SSH_VMOD", "update version")
    // updateVersion fetches providers before the update, and the caller does not wait for either.
    callback.viewModel.viewModelScope.launch {
        updateVersion(callback.viewModel, version)
    }
}
