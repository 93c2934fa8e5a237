/*
 * Covers first launch: the splash activity runs until it hands over to MainActivity, then the
 * stored install id and the empty tunnel screen are checked, and a second launch must keep the
 * same id.
 */
package id.mimelio.sshtunnelmaker

import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.preference.PreferenceManager
import org.robolectric.RuntimeEnvironment
import id.mimelio.sshtunnelmaker.ui.splash.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowPausedAsyncTask

@RunWith(RobolectricTestRunner::class)
class StartTest {

    // the App starts Koin in every test's Application
    @After
    fun tearDown() = resetApp()

    /**
     * Drives the splash to its handoff. After the looper runs its posted work, the splash must
     * have started MainActivity and be finishing. MainActivity is then built from that recorded
     * intent, so it sees the same extras.
     */
    private fun launch(): MainActivity {
        // the splash's AsyncTask runs its background part at once
        ShadowPausedAsyncTask.overrideExecutor { it.run() }
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper()
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        assertTrue(splash.isFinishing)
        return Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
    }

    @Test
    fun firstRunStoresUuidAndOpensTunnelScreen() {
        val main = launch()
        val prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
        // Because the default here is true, the check passes only if the flag was actually written
        // as false.
        assertFalse(prefs.getBoolean("app_first_run", true))
        val uuid = prefs.getString("app_uuid", null)
        assertNotNull(uuid)

        assertEquals("Create/Choose Profile ...", main.findViewById<TextView>(R.id.tvProfileChooser).text.toString())
        // With no active profile, the connect button is hidden but still takes layout space, which
        // is why INVISIBLE is expected rather than GONE.
        assertEquals(View.INVISIBLE, main.findViewById<Button>(R.id.btnConnect).visibility)

        // a second start keeps the install's id
        launch()
        // Preferences persist across both launches because resetApp only runs after the test.
        assertEquals(uuid, prefs.getString("app_uuid", null))
    }
}
