/*
 * Logs a first version and inserts it in the background through the callback's view-model.
 */
package id.mimelio.sshtunnelmaker.ui.fentafen

import android.util.Log
import androidx.lifecycle.viewModelScope
import app.data.entity.Version
import app.fentafen.VersionFirstRecordCallback
import kotlinx.coroutines.launch

/**
 * Stores the first received version
 * @param version version to insert
 */
public fun initDataVersion(callback: VersionFirstRecordCallback, version: Version) {
    Log.d("VERSION_INIT", "insert new version ${version.number}")
    // Returns before insertVersion, which fetches providers first and then inserts, has finished.
    callback.viewModel.viewModelScope.launch {
        insertVersion(callback.viewModel, version)
    }
}
