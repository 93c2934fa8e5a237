/*
 * End-to-end tunnel tests against TestSshServer. tunnelScreen stores a local profile for the
 * server, sets the VPN-mode and SOCKS port preferences, and marks the profile active before
 * MainActivity starts, so the connect button is shown. Robolectric only records service starts, so
 * each test builds SSHTMService or SSHTMVpnService itself from the recorded intent and drives its
 * lifecycle. The screen's button and status text then follow the service. Success is proven by
 * sending bytes through the local SOCKS port to the echo server and reading them back.
 */
package id.mimelio.sshtunnelmaker.service

import id.mimelio.sshtunnelmaker.resetApp
import id.mimelio.sshtunnelmaker.waitFor

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.widget.Button
import android.widget.TextView
import app.sshtunnel.ui.ActiveProfile
import app.sshtunnel.ui.VpnControl
import app.ui.repository.LocalProfileStore
import id.mimelio.sshtunnelmaker.App
import id.mimelio.sshtunnelmaker.MainActivity
import id.mimelio.sshtunnelmaker.R
import id.mimelio.sshtunnelmaker.db.entity.LocalProfile
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.ServerSocket
import java.net.Socket
import kotlin.concurrent.thread

/** Connect and disconnect against a real SSH server on 127.0.0.1: SOCKS mode and VPN mode. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowVpnBuilder::class])
class TunnelTest {
    /**
     * A getter, so each use reads the application of the test that is currently running.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() = resetApp()


    // the tunnel screen with a local profile for the test's server as the active profile
    private fun tunnelScreen(ssh: TestSshServer, vpn: Boolean, port: Int): ActivityController<MainActivity> {
        val dao = GlobalContext.get().get<LocalProfileStore>().dao
        // insert is not a suspend call, so it runs on a separate thread that is joined before the
        // screen starts.
        thread { dao.insert(LocalProfile("office", "127.0.0.1", ssh.port, ssh.user, "password", ssh.password, "", "")) }.join()
        App.defaultPreferences.edit().putBoolean("pref_ssh_tunnel_vpn_mode", vpn)
            .putString("pref_ssh_tunnel_local_socks_port", "$port").commit()
        // The active profile is stored before the activity is built, so the screen finds it during
        // setup.
        ActiveProfile.store("1", "office", "local")
        return Robolectric.buildActivity(MainActivity::class.java).setup()
    }

    private fun button(main: MainActivity) = main.findViewById<Button>(R.id.btnConnect)
    private fun status(main: MainActivity) = main.findViewById<TextView>(R.id.txtSshTunnelStatus).text.toString()

    // the service start that the screen asked Android for (Robolectric lists bindings there too)
    private fun startedService(): Intent {
        var intent: Intent? = null
        // takeIf skips recorded entries that have no extras, such as bindings, and waitFor keeps
        // polling until the start request appears.
        waitFor { intent = shadowOf(app).nextStartedService?.takeIf { it.extras != null }; intent != null }
        return intent!!
    }

    private fun echoThroughSocks(port: Int, ssh: TestSshServer) =
        Socket(Proxy(Proxy.Type.SOCKS, InetSocketAddress("127.0.0.1", port))).use { s ->
            s.connect(InetSocketAddress("127.0.0.1", ssh.echo.localPort))
            // The socket reaches the echo server's loopback port through the SOCKS port, so the
            // bytes travel through the SSH forwarding and come back unchanged.
            s.getOutputStream().write("ping".toByteArray())
            val buf = ByteArray(4)
            var n = 0
            // read may return fewer bytes than requested, so the loop repeats until all four bytes
            // of "ping" have arrived.
            while (n < 4) n += s.getInputStream().read(buf, n, 4 - n)
            String(buf)
        }

    @Test
    fun socksModeConnectsForwardsAndDisconnects() {
        TestSshServer("tester", "secret").use { ssh ->
            val port = TestSshServer.freePort()
            val main = tunnelScreen(ssh, vpn = false, port = port).get()
            button(main).performClick()
            // The service the screen asked for is not run by Robolectric, so it is built from the
            // recorded intent and given onCreate and onStartCommand with start id 1.
            val service = Robolectric.buildService(SSHTMService::class.java, startedService()).create().startCommand(0, 1)
            waitFor { button(main).text == "Disconnect" }
            // The port in the status text is the one set in the preferences, which shows the
            // service read it.
            assertEquals("Socks5 Proxy started at port $port", status(main))
            assertEquals("ping", echoThroughSocks(port, ssh))

            button(main).performClick()
            // Disconnect asks Android to stop the service. Because nothing actually stops it here,
            // destroy is called by hand to run its teardown.
            assertEquals(SSHTMService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
            service.destroy()
            // connectionState is read from the service class itself, so no instance is needed.
            waitFor { button(main).text == "Connect" && SSHTMService.connectionState == 0 }
        }
    }

    @Test
    fun loginAndPortFailuresEndDisconnectedWithTheirToasts() {
        TestSshServer("tester", "secret").use { ssh ->
            ServerSocket(0).use { busy ->
                val closedPort = TestSshServer.freePort()
                // Each case gives the password, the SSH port and the expected toast. The third
                // case has valid credentials and fails only because the busy socket holds the
                // SOCKS port.
                val cases = listOf(
                    Triple("wrong", ssh.port, "Invalid username or password!"),
                    Triple("secret", closedPort, "Can't connect to server.\nPlease check your configuration!"),
                    Triple("secret", ssh.port, "Local port (${busy.localPort}) already in use!"))
                // All three cases share this port preference. Their expected toasts show that the
                // first two fail at login and at connect instead.
                App.defaultPreferences.edit().putString("pref_ssh_tunnel_local_socks_port", "${busy.localPort}").commit()
                for ((password, sshPort, toast) in cases) {
                    val profile = LocalProfile("p", "127.0.0.1", sshPort, "tester", "password", password, "", "")
                    // The service is started directly with its start action and the profile as the
                    // PROFILE extra, without the screen.
                    val intent = Intent(app, SSHTMService::class.java)
                        .setAction("id.mimelio.sshtunnelmaker.service.SSHTMService.action.start").putExtra("PROFILE", profile)
                    Robolectric.buildService(SSHTMService::class.java, intent).create().startCommand(0, 1)
                    waitFor { ShadowToast.getTextOfLatestToast() == toast }
                    // Every failure must leave connectionState at 0, the same value checked after
                    // a normal disconnect.
                    assertEquals(0, SSHTMService.connectionState)
                }
            }
        }
    }

    @Test
    fun vpnModeReachesConnectedThroughTheBinderAndDisconnects() {
        TestSshServer("tester", "secret").use { ssh ->
            val port = TestSshServer.freePort()
            // the VPN service that the tunnel screen binds to
            val service = Robolectric.buildService(SSHTMVpnService::class.java).create().get()
            val binder = service.onBind(null)
            shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, SSHTMVpnService::class.java), binder)
            val screen = tunnelScreen(ssh, vpn = true, port = port)
            val main = screen.get()
            button(main).performClick()
            // the user allows the VPN connection, then leaves the screen until it is connected
            val consent = shadowOf(main).nextStartedActivityForResult
            shadowOf(main).receiveResult(consent.intent, Activity.RESULT_OK, null)
            val start = startedService()
            // The screen is paused before onStartCommand, so the connection completes while it is
            // not resumed. The checks after resume show that it catches up.
            screen.pause()
            service.onStartCommand(start, 0, 1)
            // state is read through the AIDL interface on the same binder the screen uses; the
            // test waits for 3, the value asserted again once the screen shows the VPN status
            // text.
            waitFor { VpnControl.Stub.asInterface(binder).state == 3 }
            screen.resume()
            waitFor { button(main).text == "Disconnect" }
            assertEquals("Connected in VPN Mode", status(main))
            assertEquals(3, VpnControl.Stub.asInterface(binder).state)
            // Even though the shadowed builder gives no tun descriptor, the SOCKS port still
            // forwards to the echo server.
            assertEquals("ping", echoThroughSocks(port, ssh))

            button(main).performClick()
            waitFor { button(main).text == "Connect" }
            // After disconnect, the binder reports 0, the same value the SOCKS test expects from
            // connectionState.
            assertEquals(0, VpnControl.Stub.asInterface(binder).state)
        }
    }
}
