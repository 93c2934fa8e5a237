/*
 * Checks the app's Room data and its Firestore-fed providers tab under Robolectric. The first test
 * reads the ssh_providers version row through the SettingsRepository DAO, then takes a
 * LocalProfile through insert, update and delete while watching the store's LiveData. The second
 * test seeds Firestore, opens the providers tab in MainActivity and checks the listed names before
 * and after a version bump. Both tests rely on waitFor to pump the main looper, because observers
 * and Firestore callbacks are delivered there. They also rely on resetApp after each test, so Koin
 * and the database start fresh.
 */
package id.mimelio.sshtunnelmaker

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.data.entity.Version
import app.ui.repository.LocalProfileStore
import app.ui.repository.SettingsRepository
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.firestore.FirebaseFirestore
import id.mimelio.sshtunnelmaker.db.entity.LocalProfile
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import kotlin.concurrent.thread

/** Room and Koin as the App starts them, and the SSH providers tab. */
@RunWith(RobolectricTestRunner::class)
class ProvidersTest {

    @After
    fun tearDown() = resetApp()


    @Test
    fun versionRowAndLocalProfileInsertedListedUpdatedDeleted() {
        var version: Version? = null
        // observeForever needs no lifecycle owner, but its callback only fires once the main
        // looper runs, which is why waitFor follows.
        GlobalContext.get().get<SettingsRepository>().dao.getOptionByName("ssh_providers").observeForever { version = it }
        waitFor { version != null }
        // The freshly created database holds this row at number 0, which the Firestore version 1
        // in the second test exceeds.
        assertEquals(0, version!!.number)

        val store = GlobalContext.get().get<LocalProfileStore>()
        var profiles: List<LocalProfile> = emptyList()
        store.profiles.observeForever { profiles = it }
        // a plain (not suspend) DAO call may not run on the main thread
        thread { store.dao.insert(LocalProfile("home", "127.0.0.1", 22, "user", "password", "secret", null, null)) }.join()
        waitFor { profiles.size == 1 }
        val saved = profiles[0]
        saved.name = "office"
        // update and delete are suspend calls, so runBlocking on the test thread is enough, unlike
        // the plain insert above that needed its own thread.
        runBlocking { store.dao.update(saved) }
        waitFor { profiles.singleOrNull()?.name == "office" }
        runBlocking { store.dao.delete(saved) }
        waitFor { profiles.isEmpty() }
    }

    @Test
    fun providersTabListsFirestoreProvidersAndReplacesThemOnHigherVersion() {
        val firestore = FirebaseFirestore.getInstance()
        val versionDoc = firestore.collection("stm_versions").document("hojt0LpOtB")
        val providers = firestore.collection("stm_providers")
        // Providers are listed by their order field, not by document id, so Beta (order 1) must
        // come before Alpha (order 2).
        versionDoc.set(mapOf("name" to "ssh_providers", "number" to 1))
        providers.document("a").set(mapOf("name" to "Alpha", "url" to "http://127.0.0.1/a", "order" to 2))
        providers.document("b").set(mapOf("name" to "Beta", "url" to "http://127.0.0.1/b", "order" to 1))

        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val nav = main.findViewById<BottomNavigationView>(R.id.nav_view)
        fun rows() = main.findViewById<RecyclerView>(R.id.rvProviders)
        fun names() = rows()?.let { rv -> (0 until rv.childCount).map { rv.getChildAt(it).findViewById<TextView>(R.id.txtName).text.toString() } }
        nav.selectedItemId = R.id.fragment_ssh_providers
        waitFor { names() == listOf("Beta", "Alpha") }

        // a higher version in Firestore replaces the stored list when the tab opens again
        versionDoc.set(mapOf("name" to "ssh_providers", "number" to 2))
        providers.document("a").delete()
        providers.document("c").set(mapOf("name" to "Gamma", "url" to "http://127.0.0.1/c", "order" to 3))
        // Leaving the tab and selecting it again makes it compare versions once more. Alpha is
        // gone and Gamma (order 3) now follows Beta.
        nav.selectedItemId = R.id.fragment_ssh_tunnel
        nav.selectedItemId = R.id.fragment_ssh_providers
        waitFor { names() == listOf("Beta", "Gamma") }
    }
}
