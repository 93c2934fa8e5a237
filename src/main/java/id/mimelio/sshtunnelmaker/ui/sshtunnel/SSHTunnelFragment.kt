/*
 * Runs the screen where the user picks a tunnel profile and starts or stops an SSH tunnel, either
 * through a VPN service reached over a bound VpnControl binder or through a plain SOCKS service
 * driven by intents. Two LiveData values, the active profile id and an integer connection state,
 * feed ProfileStateObserver, which redraws the profile chooser, status text and toolbar. The state
 * arrives from the service's broadcasts, from binder queries or from SSHTMService's static field.
 * A Connect click goes through VpnService.prepare and then onActivityResult, which loads the
 * profile from the local database or Firestore and calls startVpn or startSocksService.
 * applyConnectionState swaps the button's text, colour and listener, so the one button toggles
 * between connecting and disconnecting.
 */
package id.mimelio.sshtunnelmaker.ui.sshtunnel

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.net.VpnService
import android.os.Bundle
import android.os.IBinder
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import androidx.preference.PreferenceManager
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.firestore.DocumentSnapshot
import id.mimelio.sshtunnelmaker.App
import id.mimelio.sshtunnelmaker.R
import id.mimelio.sshtunnelmaker.db.entity.LocalProfile
import id.mimelio.sshtunnelmaker.service.SSHTMService
import id.mimelio.sshtunnelmaker.service.SSHTMVpnService
import app.sshtunnel.ui.ConfigRepository
import app.sshtunnel.ui.VpnControl
import app.ui.sshtunnel.ProfileRepositoryViewModel
import app.ui.sshtunnel.SSHTunnelMenuListener
import app.util.FileUtils
import id.mimelio.sshtunnelmaker.utils.Utils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject

/**
 * The nested listener, observer and connection classes hold an explicit reference back to this
 * fragment and read and write its private fields directly, so they share one set of state.
 */
class SSHTunnelFragment : Fragment() {

    // Fragment Layout View Must Return
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_ssh_tunnel, container, false)
    }

    // Receiver for connection state broadcasts
    private lateinit var receiver: BroadcastReceiver
    // VPN INTERFACE
    private var vpnService: VpnControl? = null
    /**
     * Filled from the binder's isRunning() in onServiceConnected and reset to false on every
     * bindVpnService call.
     */
    private var vpnRunning = false

    // Current Active Profile ID
    private val activeProfileId: MutableLiveData<String> = MutableLiveData("0")
    // Current Active Profile Name
    private var profileName = ""
    // Current Active Profile Location
    private var profileLocation = ""
    // Current Connection State
    private var connectionState = MutableLiveData(0)
    // Repository
    private val profileRepository: ProfileRepositoryViewModel by inject()
    // Firestore
    private val firestoreRepository = ConfigRepository()

    // VPN Service Connection if in vpn mode
    private val vpnConnection = VpnServiceConnection(this)

    /**
     * The order matters: App.defaultPreferences is assigned before anything reads it, and the
     * receiver is created here so onResume can register it.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Get Toolbar and Set Click Listener
        requireView().findViewById<Toolbar>(R.id.toolbar).inflateMenu(R.menu.menu_ssh_tunnel_fragment)
        // SSHTunnelMenuListener gets the fragment itself; item 0 of this menu is later shown or
        // hidden by the connection state observer.
        requireView().findViewById<Toolbar>(R.id.toolbar).setOnMenuItemClickListener(
            SSHTunnelMenuListener(
                this
            ))

        // RECEIVER
        receiver = ConnectionStateReceiver()

        // get default preferences
        App.defaultPreferences = PreferenceManager.getDefaultSharedPreferences(requireContext())

        // Select Profile Section
        // On Select Profile Section Clicked
        requireView().findViewById<LinearLayout>(R.id.btnSelectProfile).setOnClickListener {
            // The chooser reports its selection through the "active_profile_id" preference, which
            // onResume reads again when this screen returns.
            findNavController().navigate(R.id.action_fragment_ssh_tunnel_to_activity_profile_chooser, Bundle())
        }

        // On Active Profile ID Change
        activeProfileId.observe(viewLifecycleOwner, ProfileStateObserver(0, this))

        // Connections State Change Observer
        connectionState.observe(viewLifecycleOwner, ProfileStateObserver(1, this))

        // Connect Button Listener
        requireView().findViewById<Button>(R.id.btnConnect).setOnClickListener(connectClickListener)

        // Set Active Profile Id to Live Data
        activeProfileId.value = App.defaultPreferences.getString("active_profile_id", "0")

        // Load AD Banner
        val adRequest: AdRequest = AdRequest.Builder().build()
        // The banner is loaded once per view creation and does not depend on the tunnel state.
        requireView().findViewById<AdView>(R.id.adBanner).loadAd(adRequest)

        // If vpn mode, bind vpn service
        if (App.defaultPreferences.getBoolean("pref_ssh_tunnel_vpn_mode", true)) {
            // The VPN-mode preference defaults to true, so with no stored setting the fragment
            // binds to the VPN service.
            bindVpnService()
        }
    }

    /**
     * No view cleanup is needed beyond the superclass call, because observers are tied to
     * viewLifecycleOwner and stop on their own.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Each resume registers the receiver again and refreshes the profile and the connection state,
     * which may have changed while another screen was showing.
     */
    override fun onResume() {
        super.onResume()
        // Register receiver
        val intentFilter = IntentFilter().apply {
            // This action must match both the string the service broadcasts and the branch in
            // ConnectionStateReceiver.onReceive.
            addAction("id.mimelio.sshtunnelmaker.service.SSHTMService.action.btnConnect")
        }
        // The receiver listens only while the fragment is resumed; states broadcast while paused
        // are recovered from the binder or the static field below.
        requireActivity().registerReceiver(receiver, intentFilter)

        // Re-set Active Profile Id to Live Data
        activeProfileId.value = App.defaultPreferences.getString("active_profile_id", "0")

        // If vpn mode, bind vpn service (or, if already bound, get its state) else get connection state
        if (App.defaultPreferences.getBoolean("pref_ssh_tunnel_vpn_mode", true)) {
            // bindVpnService does nothing when a binder is already held, so repeated resumes do
            // not bind twice.
            bindVpnService()
            // A binder kept through the pause: its state may have changed while paused.
            vpnService?.let { connectionState.value = it.state }
        }else{
            // In SOCKS mode there is no binder, so the state comes from SSHTMService's
            // companion-level connectionState field.
            connectionState.value = SSHTMService.connectionState
        }
    }

    /**
     * onPause and onStop both unregister the same receiver.
     */
    override fun onPause() {
        super.onPause()
        // Unregister receiver
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered; the catch makes the second call, in onStop, harmless.
            requireActivity().unregisterReceiver(receiver)
        }catch (e: Exception){}
    }

    override fun onStop() {
        super.onStop()
        // Unregister receiver
        try {
            // Usually runs after onPause has already unregistered the receiver, so the exception
            // here is expected and ignored.
            requireActivity().unregisterReceiver(receiver)
        }catch (e: Exception){}
    }

    // Vpn Service Connection
    class VpnServiceConnection(private val fragment: SSHTunnelFragment) : ServiceConnection {
        /**
         * Service connection callbacks run on the main thread, which allows connectionState.value
         * to be set directly here; if the service reports it is not running, connectionState keeps
         * its previous value.
         */
        override fun onServiceConnected(className: ComponentName?, service: IBinder?) {
            // asInterface turns the raw IBinder into the VpnControl proxy whose isRunning, state
            // and stop calls the fragment uses.
            fragment.vpnService = VpnControl.Stub.asInterface(service)
            try {
                // If the remote call throws, the stack trace is printed and vpnRunning keeps the
                // false value set by bindVpnService.
                fragment.vpnRunning = fragment.vpnService!!.isRunning()
            }catch (e: Exception){
                e.printStackTrace()
            }
            if(fragment.vpnRunning){
                // The repeated query treats any exception as not running, so state is only read
                // from a service that answered true both times.
                fragment.vpnRunning = try {
                    fragment.vpnService?.isRunning() == true
                }catch (e: Exception){
                    false
                }
                if (fragment.vpnRunning){
                    fragment.connectionState.value = fragment.vpnService!!.state
                }
            }
        }
        override fun onServiceDisconnected(className: ComponentName?) {
            // Clearing the binder lets the next bindVpnService call bind again.
            fragment.vpnService = null
        }
    }

    // Vpn Service Bind
    fun bindVpnService(){
        vpnRunning = false
        // Flags of 0 omit BIND_AUTO_CREATE, so binding never creates the service; the connection
        // is only delivered once startVpn has started SSHTMVpnService.
        if (vpnService == null) {
            requireActivity().bindService(
                Intent(context, SSHTMVpnService::class.java),
                vpnConnection, 0
            )
        }
    }

    // VpnService Permission Request Result
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Receives both the real result of the VPN permission dialog and direct calls from
        // ConnectButtonListener that pass RESULT_OK; a profileLocation matching none of the three
        // branches starts nothing.
        val isVPNMode = App.defaultPreferences.getBoolean("pref_ssh_tunnel_vpn_mode", true)
        if (resultCode == Activity.RESULT_OK) {
            when (profileLocation) {
                "local" -> {
                    CoroutineScope(Dispatchers.IO).launch {
                        // The id string is parsed to an Int for the DAO, for example "12" becomes
                        // 12; the lookup runs on the IO dispatcher so the database is not queried
                        // on the main thread.
                        val localProfile = profileRepository.repository.dao.getById(activeProfileId.value.toString().toInt())
                        if (isVPNMode){
                            // startVpn posts its UI update to the main dispatcher itself, so
                            // calling it from this IO coroutine keeps view access on the main
                            // thread.
                            startVpn(this@SSHTunnelFragment, localProfile)
                        }else{
                            startSocksService(this@SSHTunnelFragment, localProfile)
                        }
                    }
                }
                "my_account" -> {
                    // The lookup is asynchronous; ConfigLoadListener starts the tunnel only after
                    // Firestore returns the document.
                    firestoreRepository.getConfigDocument(activeProfileId.value.toString())
                        .get().addOnSuccessListener(ConfigLoadListener(this, isVPNMode))
                }
                "shared_with_me" -> {
                    // Shared profiles take the same path as account profiles, with the same
                    // document lookup by id.
                    firestoreRepository.getConfigDocument(activeProfileId.value.toString())
                        .get().addOnSuccessListener(ConfigLoadListener(this, isVPNMode))
                }
            }
        }
    }

    // Observer for the active profile and connection state Live Data
    class ProfileStateObserver<T>(private val type: Int, private val fragment: SSHTunnelFragment) : Observer<T> {
        @Suppress("UNCHECKED_CAST")
        override fun onChanged(t: T) {
            // The type given at construction fixes the cast below: type 0 expects a String and
            // type 1 an Int, so pairing an observer with the wrong LiveData throws
            // ClassCastException.
            when (type) {
                // Profile Chooser
                0 -> {
                    val value = t as String
                    Log.d("ACTIVE_PROFILE_E", value.toString())
                    // Any id other than the "0" sentinel counts as a chosen profile; the name and
                    // location come from preferences, not from the id.
                    if (value != "0") {
                        // Show Connect Button
                        fragment.requireView().findViewById<Button>(R.id.btnConnect).visibility = View.VISIBLE
                        // Get Profile Basic Info
                        fragment.profileName = App.defaultPreferences.getString("active_profile_name", "").toString()
                        // This location also selects the loading branch in onActivityResult.
                        fragment.profileLocation = App.defaultPreferences.getString("active_profile_location", "").toString()
                        // Set Text & Icon
                        fragment.requireView().findViewById<TextView>(R.id.tvProfileChooser).text = fragment.profileName
                        val imgProfileChooser = fragment.requireView().findViewById<AppCompatImageView>(R.id.imgProfileChooser)
                        // An unknown location keeps the plain arrow icon, the same icon shown when
                        // no profile is selected.
                        when (fragment.profileLocation) {
                            "local" -> imgProfileChooser.setImageResource(R.drawable.ic_baseline_settings_24)
                            "my_account" -> imgProfileChooser.setImageResource(R.drawable.ic_baseline_cloud_24)
                            "shared_with_me" -> imgProfileChooser.setImageResource(R.drawable.ic_baseline_group_24)
                            else -> imgProfileChooser.setImageResource(R.drawable.ic_baseline_arrow_forward_24)
                        }
                    } else {
                        // Hide Connect Button
                        fragment.requireView().findViewById<Button>(R.id.btnConnect).visibility = View.INVISIBLE
                        // Reset Icon And Text
                        fragment.requireView().findViewById<AppCompatImageView>(R.id.imgProfileChooser).setImageResource(R.drawable.ic_baseline_arrow_forward_24)
                        fragment.requireView().findViewById<TextView>(R.id.tvProfileChooser).text = "Create/Choose Profile ..."
                    }
                }
                // Connection State
                1 -> {
                    // Every state change redraws the button first, then the status text and the
                    // toolbar menu.
                    val value = t as Int
                    // Apply State
                    applyConnectionState(fragment, value)

                    // Example: state 3 in SOCKS mode with no stored port reads the default "30023"
                    // and shows "Socks5 Proxy started at port 30023".
                    if (value == 3) { // If Connected
                        if (App.defaultPreferences.getBoolean("pref_ssh_tunnel_vpn_mode", true)){
                            fragment.requireView().findViewById<TextView>(R.id.txtSshTunnelStatus).setText("Connected in VPN Mode")
                        }else{
                            val port: String = App.defaultPreferences.getString("pref_ssh_tunnel_local_socks_port", "30023").toString()
                            fragment.requireView().findViewById<TextView>(R.id.txtSshTunnelStatus).setText("Socks5 Proxy started at port $port")
                        }
                        fragment.requireView().findViewById<TextView>(R.id.txtSshTunnelStatus).visibility =
                            View.VISIBLE
                    } else { // If Not Connected
                        fragment.requireView().findViewById<TextView>(R.id.txtSshTunnelStatus).visibility =
                            View.INVISIBLE
                    }

                    // Toggle menu and profile selection
                    if (value == 0) { // if Disconnected
                        // Show menu
                        fragment.requireView().findViewById<Toolbar>(R.id.toolbar).menu.getItem(0).isVisible = true
                        // Select Profile Is Clickable
                        fragment.requireView().findViewById<LinearLayout>(R.id.btnSelectProfile).isClickable = true
                    } else { // if not Disconnected
                        // Hide menu
                        fragment.requireView().findViewById<Toolbar>(R.id.toolbar).menu.getItem(0).isVisible = false
                        // Select Profile Is Not Clickable
                        fragment.requireView().findViewById<LinearLayout>(R.id.btnSelectProfile).isClickable = false
                    }
                }
            }
        }
    }

    // Connect Button Listener
    private val connectClickListener = ConnectButtonListener(0, this)
    /**
     * applyConnectionState swaps these two listener instances on the connect button as the state
     * changes.
     */
    private val disconnectClickListener = ConnectButtonListener(1, this)

    /**
     * Type 0 starts a connection and type 1 stops one; the instance that handles a click depends
     * on which one applyConnectionState attached last.
     */
    class ConnectButtonListener(private val type: Int, private val fragment: SSHTunnelFragment) :
        View.OnClickListener {
        override fun onClick(v: View) {
            when (type) {
                // Start Clicked
                0 -> {
                    if (App.defaultPreferences.getBoolean("pref_ssh_tunnel_vpn_mode", true)){
                        // VpnService.prepare returns null when the app already holds VPN consent;
                        // otherwise the returned intent opens the system consent dialog, whose
                        // result returns through onActivityResult with request code 0.
                        val vpnIntent: Intent? = VpnService.prepare(fragment.activity)
                        if (vpnIntent != null) {
                            fragment.startActivityForResult(vpnIntent, 0)
                        }else {
                            // With consent already granted, the permission result is simulated so
                            // both paths continue in onActivityResult.
                            fragment.onActivityResult(0, Activity.RESULT_OK, null)
                        }
                    }else{
                        // SOCKS mode needs no VPN consent, so it goes straight to profile loading.
                        fragment.onActivityResult(0, Activity.RESULT_OK, null)
                    }
                }
                // Stop Clicked
                1 -> {
                    // If no binder is held, nothing is stopped in VPN mode.
                    if (App.defaultPreferences.getBoolean("pref_ssh_tunnel_vpn_mode", true)){
                        // Stop Service with binder
                        fragment.vpnService?.let {
                            try {
                                it.stop()
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                            // The field is cleared before unbinding so that a later bindVpnService
                            // call binds afresh.
                            fragment.vpnService = null
                            fragment.requireActivity().unbindService(fragment.vpnConnection)
                        }
                    }else{
                        // Stop Service with intent
                        Intent(v.context, SSHTMService::class.java).apply {
                            // stopService stops the service by its component; the action only
                            // labels the intent.
                            action = "id.mimelio.sshtunnelmaker.service.SSHTMService.action.stop"
                        }.run { v.context.stopService(this) }
                    }
                }
            }
        }
    }

    /**
     * Builds a LocalProfile from a cloud document and starts the tunnel in whichever mode was read
     * when the click was handled.
     */
    class ConfigLoadListener(
        private val fragment: SSHTunnelFragment,
        private val isVPNMode: Boolean
    ) : OnSuccessListener<DocumentSnapshot> {
        override fun onSuccess(snapshot: DocumentSnapshot) {
            // A missing document is ignored, so no service is started and no state change follows.
            if (snapshot.exists()) {
                val configDetail: MutableMap<String, Any> =
                    Utils.decodeConfFromCloud(fragment.requireContext(), snapshot["file"].toString())
                // The port must parse as an Int; a missing or non-numeric value throws
                // NumberFormatException here.
                val localProfile = LocalProfile(
                    fragment.profileName,
                    configDetail["pref_tunnel_host"].toString(),
                    configDetail["pref_tunnel_port"].toString().toInt(),
                    configDetail["pref_tunnel_username"].toString(),
                    "password",
                    configDetail["pref_tunnel_password"].toString(),
                    "",
                    ""
                )
                if (isVPNMode){
                    startVpn(fragment, localProfile)
                }else{
                    startSocksService(fragment, localProfile)
                }
            }
        }
    }

    // Receiver and Companion Object
    inner class ConnectionStateReceiver : BroadcastReceiver() {
        /**
         * An intent without the state extra yields 0, which the observer draws as disconnected.
         */
        override fun onReceive(context: Context?, intent: Intent?) {
            when (intent?.action) {
                "id.mimelio.sshtunnelmaker.service.SSHTMService.action.btnConnect" -> {
                    connectionState.value = intent!!.getIntExtra("id.mimelio.sshtunnelmaker.service.SSHTMService.name.state", 0)
                }
            }
        }
    }
    /**
     * Static helpers take the fragment as a parameter so both the nested listener classes and the
     * IO coroutine can call them.
     */
    companion object{
        // Start Socks service with the given profile
        fun startSocksService(fragment: SSHTunnelFragment, localProfile: LocalProfile){
            // The whole profile travels as the "PROFILE" extra; the SOCKS service reports progress
            // through the broadcast this fragment listens for.
            Intent(fragment.requireContext(), SSHTMService::class.java).apply {
                action = "id.mimelio.sshtunnelmaker.service.SSHTMService.action.start"
                putExtra("PROFILE", localProfile)
            }.run {
                fragment.requireContext().startService(this)
            }
        }

        /**
         * Shows the preparing state, writes the profile to app files, starts the VPN service and
         * then binds, because binding with flags 0 only connects to a service that is already
         * running.
         */
        fun startVpn(fragment: SSHTunnelFragment, localProfile: LocalProfile){
            // Set preparing state
            CoroutineScope(Dispatchers.Main).launch {
                // Launched on the main dispatcher because startVpn may be called from the IO
                // coroutine in onActivityResult.
                applyConnectionState(fragment, 5)
            }
            // Write Profile To APP files
            FileUtils.writeProfile(fragment.requireContext(), localProfile)
            // Start the VPN service: SSH login with the profile, SOCKS forwarder on the local port
            Intent(fragment.requireContext(), SSHTMVpnService::class.java).apply {
                putExtra("SSHTMPROFILE", localProfile)
                putExtra("SSHTMNAME", localProfile.name)
                // The service is told to reach its SOCKS forwarder on the loopback address at the
                // port given below.
                putExtra("SSHTMSERV", "127.0.0.1")
                // The port preference is stored as a string; the default "30023" becomes 30023,
                // and a non-numeric value throws NumberFormatException.
                putExtra("SSHTMPORT", App.defaultPreferences.getString("pref_ssh_tunnel_local_socks_port", "30023")!!.toInt())
                putExtra("SSHTMDNS", "8.8.8.8")
            }.run { fragment.requireContext().startService(this) }
            // bind Service
            fragment.bindVpnService()
        }

        /**
         * Every state other than 0 attaches the disconnect listener, so pressing the button while
         * preparing, connecting or authenticating stops the tunnel; a code outside 0 to 5 leaves
         * the button unchanged.
         */
        fun applyConnectionState(fragment: SSHTunnelFragment, state: Int){
            when(state){
                // Disconnected
                0 -> {
                    fragment.requireView().findViewById<Button>(R.id.btnConnect).text =
                        "Connect"
                    fragment.requireView().findViewById<Button>(R.id.btnConnect)
                        .setBackgroundResource(R.drawable.btn_connect_green)
                    // Only the disconnected state restores the start listener, so a new connection
                    // can begin only after the service reports state 0.
                    fragment.requireView().findViewById<Button>(R.id.btnConnect)
                        .setOnClickListener(
                            fragment.connectClickListener
                        )
                }
                // Connected
                3 -> {
                    fragment.requireView().findViewById<Button>(R.id.btnConnect).text =
                        "Disconnect"
                    fragment.requireView().findViewById<Button>(R.id.btnConnect)
                        .setBackgroundResource(R.drawable.btn_connect_red)
                    fragment.requireView().findViewById<Button>(R.id.btnConnect)
                        .setOnClickListener(
                            fragment.disconnectClickListener
                        )
                }
                // Connecting
                1 -> {
                    fragment.requireView().findViewById<Button>(R.id.btnConnect).text =
                        "Connecting..."
                    fragment.requireView().findViewById<Button>(R.id.btnConnect)
                        .setBackgroundResource(R.drawable.btn_connect_orange)
                    fragment.requireView().findViewById<Button>(R.id.btnConnect)
                        .setOnClickListener(
                            fragment.disconnectClickListener
                        )
                }
                // Disconnecting
                4 -> {
                    fragment.requireView().findViewById<Button>(R.id.btnConnect).text =
                        "Disconnecting..."
                    fragment.requireView().findViewById<Button>(R.id.btnConnect)
                        .setBackgroundResource(R.drawable.btn_connect_orange)
                    fragment.requireView().findViewById<Button>(R.id.btnConnect)
                        .setOnClickListener(
                            fragment.disconnectClickListener
                        )
                }
                // Preparing
                5 -> {
                    fragment.requireView().findViewById<Button>(R.id.btnConnect).text =
                        "Preparing..."
                    fragment.requireView().findViewById<Button>(R.id.btnConnect)
                        .setBackgroundResource(R.drawable.btn_connect_orange)
                    fragment.requireView().findViewById<Button>(R.id.btnConnect)
                        .setOnClickListener(
                            fragment.disconnectClickListener
                        )
                }
                // Login
                2 -> {
                    fragment.requireView().findViewById<Button>(R.id.btnConnect).text =
                        "Authenticating..."
                    fragment.requireView().findViewById<Button>(R.id.btnConnect)
                        .setBackgroundResource(R.drawable.btn_connect_orange)
                    fragment.requireView().findViewById<Button>(R.id.btnConnect)
                        .setOnClickListener(
                            fragment.disconnectClickListener
                        )
                    // The status line is hidden during authentication; for state 2 the observer
                    // also hides it, since only state 3 shows it.
                    fragment.requireView().findViewById<TextView>(R.id.txtSshTunnelStatus).visibility =
                        View.INVISIBLE
                }
            }
        }
    }
}
