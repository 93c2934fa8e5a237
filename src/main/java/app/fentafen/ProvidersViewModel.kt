/*
 * Connects the providers screen to its stores: the provider and settings repositories given to the
 * constructor, and Firestore's stm_versions and stm_providers collections.
 */
package app.fentafen

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import app.data.entity.SshProvider
import app.data.entity.Version
import app.ui.repository.ProviderRepository
import app.ui.repository.SettingsRepository
import com.google.firebase.firestore.FirebaseFirestore

class ProvidersViewModel(
    val sshProviderRepository: ProviderRepository,
    // Its dao reads and writes the `versions` table
    val versionRepository: SettingsRepository
) : ViewModel() {

    // The providers last read from Firestore, stored by updateAll
    var providerList: List<SshProvider> = emptyList()

    // The stored version of the providers list
    val version: LiveData<Version> = versionRepository.dao.getOptionByName("ssh_providers")

    // Reads the providers version from Firestore: with none stored it is recorded, a higher one
    // updates the stored list
    fun checkVersion(stored: Version?) {
        // The read starts before the branch, and only the listener differs; a Task also delivers
        // to listeners added after it completes, so this order loses no result.
        val versions = FirebaseFirestore.getInstance().collection("stm_versions")
            .whereEqualTo("name", "ssh_providers").get()
        if (stored == null) {
            versions.addOnSuccessListener(VersionFirstRecordCallback(this))
        } else {
            versions.addOnSuccessListener(VersionCheckCallback(this, stored))
        }
    }

    companion object {
        // Reads the providers from Firestore; ProvidersUpdateCallback stores them
        fun fetchProviders(viewModel: ProvidersViewModel) {
            // Reads the whole collection with no filter or order; sorting happens only when the
            // list is shown.
            FirebaseFirestore.getInstance().collection("stm_providers").get()
                .addOnSuccessListener(ProvidersUpdateCallback(viewModel))
        }
    }
}
