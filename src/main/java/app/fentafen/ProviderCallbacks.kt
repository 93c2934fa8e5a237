/*
 * Success listeners for the Firestore reads that ProvidersViewModel starts. Two turn version
 * documents into Version values, and one turns provider documents into SshProvider values and sets
 * them on the view model. Each passes itself to the matching top-level function, which reaches the
 * view model through it.
 */
package app.fentafen

import app.data.entity.SshProvider
import app.data.entity.Version
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.firestore.QuerySnapshot
import id.mimelio.sshtunnelmaker.ui.fentafen.initDataVersion
import id.mimelio.sshtunnelmaker.ui.fentafen.updateAll
import id.mimelio.sshtunnelmaker.ui.fentafen.updateIfNeeded

// Records the providers version read from Firestore when none is stored
class VersionFirstRecordCallback(val viewModel: ProvidersViewModel) : OnSuccessListener<QuerySnapshot> {
    override fun onSuccess(snapshot: QuerySnapshot) {
        for (document in snapshot) {
            // A document without a name, or whose number is absent or not stored as an integer,
            // throws here; toInt keeps only the low 32 bits of larger numbers.
            initDataVersion(this, Version(document.id, document.getString("name")!!, (document["number"] as Long).toInt()))
        }
    }
}

// Updates when Firestore's providers version is higher than the stored one
class VersionCheckCallback(val viewModel: ProvidersViewModel, private val stored: Version) : OnSuccessListener<QuerySnapshot> {
    override fun onSuccess(snapshot: QuerySnapshot) {
        for (document in snapshot) {
            val version = Version(document.id, document.getString("name")!!, (document["number"] as Long).toInt())
            // Only a strictly higher number acts: with 3 stored, a document numbered 4 calls
            // updateIfNeeded, while 3 or 2 does nothing.
            if (version.number > stored.number) {
                updateIfNeeded(this, version)
            }
        }
    }
}

// Replaces the stored providers with the ones read from Firestore
class ProvidersUpdateCallback(val viewModel: ProvidersViewModel) : OnSuccessListener<QuerySnapshot> {
    override fun onSuccess(snapshot: QuerySnapshot) {
        // Set before updateAll runs, so updateAll reaches the new list through this callback's
        // view model; logo is the only field that may be null.
        viewModel.providerList = snapshot.map {
            SshProvider(it.id, it.getString("name")!!, it.getString("url")!!, it.getString("logo"), (it["order"] as Long).toInt())
        }
        updateAll(this)
    }
}
