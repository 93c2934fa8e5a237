package id.mimelio.sshtunnelmaker.ui.fentafen

import androidx.lifecycle.viewModelScope
import app.fentafen.ProvidersUpdateCallback
import kotlinx.coroutines.launch

/**
 * Replaces all stored SSH providers with the view-model's provider list
 * @param callback ssh provider update callback
 */
public fun updateAll(callback: ProvidersUpdateCallback) {
    // Delete and insert are two separate coroutines; updateAll waits for neither.
    callback.viewModel.viewModelScope.launch {
        deleteAll(callback.viewModel)
    }
    // Read now, when updateAll is called, not when the insert runs.
    val providerList = callback.viewModel.providerList
    callback.viewModel.viewModelScope.launch {
        insertAll(callback.viewModel, providerList)
    }
}
