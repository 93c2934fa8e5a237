/*
 * Tests the My IP tab. MainActivity opens the tab, waits for the result container to become
 * visible, and then reads six text fields. Lookups reach IpLookupStub because the JVM's HTTP and
 * HTTPS proxy properties point at its port and its keystore is trusted. Once the stub is closed,
 * the same lookup fails and the IP field shows the failure text.
 */
package id.mimelio.sshtunnelmaker.ui.myip

import id.mimelio.sshtunnelmaker.resetApp
import id.mimelio.sshtunnelmaker.waitFor

import android.os.Looper
import android.view.View
import android.widget.TextView
import com.google.android.material.bottomnavigation.BottomNavigationView
import id.mimelio.sshtunnelmaker.MainActivity
import id.mimelio.sshtunnelmaker.R
import iplookup.IpLookupStub
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MyIPTest {
    @After
    fun tearDown() = resetApp()

    // opens the My IP tab and waits for its lookups; the six fields' texts
    private fun myIpFields(leaveAndReturn: Boolean = false): List<String> {
        val screen = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = screen.get()
        main.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.fragment_my_ip
        // the user leaves the app while the lookup runs, then comes back
        if (leaveAndReturn) {
            // Idling first lets the tab start its lookup before the activity goes through pause,
            // stop, restart, start and resume.
            shadowOf(Looper.getMainLooper()).idle()
            screen.pause().stop().restart().start().resume()
        }
        waitFor { main.findViewById<View>(R.id.containerMyIP)?.visibility == View.VISIBLE }
        return listOf(R.id.tvIP, R.id.tvISP, R.id.tvCountry, R.id.tvRegion, R.id.tvCity, R.id.tvTimezone)
            .map { main.findViewById<TextView>(it).text.toString() }
    }

    @Test
    fun showsTheLookupServersAnswersOrTheFailureText() {
        // the lookup servers' stand-in, reached through the JVM's proxy settings
        val stub = IpLookupStub(0)
        val props = mapOf("http.proxyHost" to "127.0.0.1", "https.proxyHost" to "127.0.0.1",
            "http.proxyPort" to "${stub.port}", "https.proxyPort" to "${stub.port}",
            "javax.net.ssl.trustStore" to IpLookupStub.KEYSTORE, "javax.net.ssl.trustStorePassword" to "iplookup")
        // System properties are process-wide, so the finally block clears them to keep later tests
        // off the proxy.
        props.forEach { (k, v) -> java.lang.System.setProperty(k, v) }
        try {
            assertEquals(listOf("127.0.0.1", "(Loopback Net)", "Indonesia (ID)", "Jakarta (JK)", "Jakarta", "Asia/Jakarta"), myIpFields(leaveAndReturn = true))
            // stopped: the proxy settings still point at its closed port
            stub.close()
            // Only the IP field is checked for the failure text.
            assertEquals("(Failed to get IP Address!)", myIpFields()[0])
        } finally {
            // This runs even when an assertion throws before the stub.close call above.
            stub.close()
            props.keys.forEach { java.lang.System.clearProperty(it) }
        }
    }
}
