/*
 * Runs an SSH connection on a background thread and exposes it as a local SOCKS dynamic port
 * forwarder. onStartCommand reads the profile from the intent. On a start action it replaces any
 * running SSHThread with a new one, and any other action only interrupts the current thread. The
 * thread connects, authenticates by password or public key, opens the forwarder on the port read
 * in onCreate, and then moves the service to the foreground with a notification. Each step
 * publishes a numeric state through sendState, and every failure shows a Toast on the main thread
 * and reports state 0.
 */
package id.mimelio.sshtunnelmaker.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.widget.Toast

import app.service.stop.ServiceStopper

import id.mimelio.sshtunnelmaker.App
import id.mimelio.sshtunnelmaker.MainActivity
import id.mimelio.sshtunnelmaker.R
import id.mimelio.sshtunnelmaker.db.entity.LocalProfile

import com.trilead.ssh2.Connection
import com.trilead.ssh2.DynamicPortForwarder

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import java.io.IOException

import org.koin.core.Koin
import org.koin.core.component.KoinComponent
import org.koin.core.context.GlobalContext

/**
 * getKoin returns the global Koin instance, so the service uses whatever container the application
 * has started.
 */
class SSHTMService : Service(), KoinComponent {

    /**
     * connectionState lives in the companion, so it can be read without a reference to the running
     * service, and only sendState and onDestroy write it.
     */
    companion object {
        // 0: disconnected, 1: connecting, 2: authenticating, 3: connected, 4: disconnecting
        var connectionState = 0
            private set

        /**
         * Stores the state before broadcasting, so a receiver that reads connectionState on
         * receipt sees the same value as the extra; for example, state 3 sets connectionState to 3
         * and then broadcasts the btnConnect action with an extra of 3.
         */
        fun sendState(service: SSHTMService, state: Int) {
            connectionState = state
            val intent = Intent().apply {
                action = "id.mimelio.sshtunnelmaker.service.SSHTMService.action.btnConnect"
                putExtra("id.mimelio.sshtunnelmaker.service.SSHTMService.name.state", state)
            }
            service.sendBroadcast(intent)
        }

        fun showNotification(service: SSHTMService) {
            // On API 26 and later a builder must name an existing channel, so the channel is
            // created first; creating a channel whose id already exists does not add a second one.
            val notification = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val chan = NotificationChannel(
                    "id.mimelio.sshtunnelmaker",
                    service.getString(R.string.channel_name),
                    NotificationManager.IMPORTANCE_NONE
                )
                service.getSystemService(NotificationManager::class.java)!!.createNotificationChannel(chan)
                Notification.Builder(service, "id.mimelio.sshtunnelmaker")
            } else {
                Notification.Builder(service)
            }
            val pendingIntent: PendingIntent =
                Intent(service, MainActivity::class.java).let { notificationIntent ->
                    PendingIntent.getActivity(service, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT)
                }
            val title = service.getString(R.string.notify_title)
            // Dereferences profile, which holds only because this is called after the thread has
            // connected using a non-null profile.
            val message = String.format(service.getString(R.string.notify_msg), service.profile!!.name)
            // The foreground id is always 1, so repeated calls update the same notification.
            service.startForeground(
                1,
                notification
                    .setContentTitle(title)
                    .setContentText(message)
                    .setPriority(Notification.PRIORITY_MIN)
                    .setSmallIcon(R.drawable.ic_baseline_vpn_lock_24)
                    .setContentIntent(pendingIntent)
                    .build()
            )
        }
    }

    override fun getKoin(): Koin {
        return GlobalContext.get()
    }

    private var thread: SSHThread? = null
    @JvmField var client: Connection? = null
    @JvmField var session: DynamicPortForwarder? = null
    /**
     * Stays 0 until onCreate reads the preference.
     */
    private var localSocksPort = 0
    private var profile: LocalProfile? = null
    /**
     * Read once when the service object is constructed, with "local" as the fallback, and used
     * only as the analytics parameter.
     */
    private val profileLocation = App.defaultPreferences.getString("active_profile_location", "local").toString()

    override fun onBind(intent: Intent): IBinder {
        throw UnsupportedOperationException("Not yet implemented")
    }

    override fun onCreate() {
        super.onCreate()
        // The port is stored as a string preference with a default of 30023, and a non-numeric
        // value makes toInt throw here.
        localSocksPort = App.defaultPreferences.getString("pref_ssh_tunnel_local_socks_port", "30023")!!.toInt()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Reports state 4 (disconnecting) before the thread is interrupted, so listeners learn of
        // the teardown first.
        connectionState = 4
        val intent = Intent().apply {
            action = "id.mimelio.sshtunnelmaker.service.SSHTMService.action.btnConnect"
            putExtra("id.mimelio.sshtunnelmaker.service.SSHTMService.name.state", 4)
        }
        sendBroadcast(intent)
        // SSHThread tests its interrupt flag only once, at the start of run.
        thread?.interrupt()
        ServiceStopper(this).start()
        stopForeground(true)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A restarted sticky service gets a null intent; treat it as a stop request
        val action: String = intent?.action ?: "id.mimelio.sshtunnelmaker.service.SSHTMService.action.stop"
        // Overwritten on every command, so a stop action or a null intent leaves profile null.
        profile = intent?.getParcelableExtra("PROFILE")
        when (action) {
            "id.mimelio.sshtunnelmaker.service.SSHTMService.action.start" -> {
                // Interrupts the previous thread before the reference is replaced, so the service
                // holds at most one thread.
                thread?.interrupt()
                thread = SSHThread()
                thread?.start()
            }
            else -> {
                thread?.interrupt()
            }
        }
        // START_STICKY asks the system to restart a killed service, and that restart arrives with
        // a null intent, which is handled above as a stop.
        return START_STICKY
    }

    inner class SSHThread : Thread() {
        override fun run() {
            // Returns before any state is broadcast if the thread was interrupted before it ran.
            if (isInterrupted)
                return

            sendState(this@SSHTMService, 1)
            val profile: LocalProfile = profile!!
            client = Connection(profile.host, profile.port)
            try {
                synchronized(client!!) {
                    client!!.connect(null, 0, 0)
                }
                sendState(this@SSHTMService, 2)
                // Any authMethod other than "password" or "public_key" counts as a failed login
                // and takes the same path as rejected credentials.
                val authenticated = when (this@SSHTMService.profile!!.authMethod) {
                    "password" -> client!!.authenticateWithPassword(
                        this@SSHTMService.profile!!.username,
                        this@SSHTMService.profile!!.password
                    )
                    "public_key" -> client!!.authenticateWithPublicKey(
                        this@SSHTMService.profile!!.username,
                        this@SSHTMService.profile!!.privateKey?.toCharArray(),
                        this@SSHTMService.profile!!.passphrase
                    )
                    else -> false
                }
                if (!authenticated) {
                    // A Toast must be shown on the main thread, so it is posted there while this
                    // worker thread goes on to report state 0 and return.
                    CoroutineScope(Dispatchers.Main).launch {
                        Toast.makeText(
                            this@SSHTMService,
                            "Invalid username or password!",
                            Toast.LENGTH_LONG
                        )
                            .show()
                    }
                    sendState(this@SSHTMService, 0)
                    return
                }
            } catch (ex: IOException) {
                // An IOException from connect or from authentication ends up here and resets the
                // state to 0.
                ex.printStackTrace()
                CoroutineScope(Dispatchers.Main).launch {
                    Toast.makeText(
                        this@SSHTMService,
                        "Can't connect to server.\nPlease check your configuration!",
                        Toast.LENGTH_LONG
                    ).show()
                }
                sendState(this@SSHTMService, 0)
                return
            }
            try {
                // The event is logged before the forwarder is created, so it is recorded even if
                // the local port cannot be opened.
                App.firebaseAnalytics.logEvent("ssh_tunnel_connected", Bundle().apply {
                    putString("profile_location", profileLocation)
                })
                // Binds the local SOCKS listener on localSocksPort and keeps the forwarder in
                // session.
                session = client!!.createDynamicPortForwarder(localSocksPort)
                sendState(this@SSHTMService, 3)
                // The service becomes foreground only after state 3 has been broadcast.
                showNotification(this@SSHTMService)
            } catch (ex: Exception) {
                // Every exception in the block above, including one from the analytics call or the
                // notification, produces the port-in-use message and state 0.
                ex.printStackTrace()
                try {
                    CoroutineScope(Dispatchers.Main).launch {
                        Toast.makeText(
                            this@SSHTMService,
                            "Local port (" + localSocksPort + ") already in use!",
                            Toast.LENGTH_LONG
                        ).show()
                    }
                    sendState(this@SSHTMService, 0)
                    return
                } catch (ex: IOException) {
                    ex.printStackTrace()
                    CoroutineScope(Dispatchers.Main).launch {
                        Toast.makeText(
                            this@SSHTMService,
                            "Can't connect to server.\nPlease check your configuration!",
                            Toast.LENGTH_LONG
                        ).show()
                    }
                    sendState(this@SSHTMService, 0)
                    return
                }
            }
        }
    }
}
