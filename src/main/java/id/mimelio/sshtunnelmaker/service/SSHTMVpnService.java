/*
 * Runs an SSH-backed VPN as an Android VpnService. onStartCommand copies the intent's settings
 * into fields and starts a ConnectThread. That thread opens the SSH connection, authenticates,
 * opens a local dynamic forwarder on socksPort and then calls startVpn. startVpn shows a
 * foreground notification, builds the tun interface, launches the pdnsd and tun2socks native
 * programs and passes the tun descriptor to tun2socks over a local socket. Progress goes out
 * through broadcastState and the static connectionState (1 connecting, 2 authenticating, 3
 * connected, 4 stopping, 0 stopped), and stopVpn tears everything down when called from the
 * binder, on revoke or on destroy.
 */
package id.mimelio.sshtunnelmaker.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.VpnService;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import app.sshtunnel.ui.VpnControl;
import app.util.FileUtils;

import id.mimelio.sshtunnelmaker.MainActivity;
import id.mimelio.sshtunnelmaker.R;
import id.mimelio.sshtunnelmaker.db.entity.LocalProfile;

import com.trilead.ssh2.Connection;
import com.trilead.ssh2.DynamicPortForwarder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class SSHTMVpnService extends VpnService {

    public static final String TAG = SSHTMVpnService.class.getSimpleName();

    /**
     * This field is static, so getState reports the last state broadcast. It starts at 0, the same
     * value stopVpn sends once teardown finishes.
     */
    public static int connectionState = 0;

    public final IBinder binder = new ServiceBinder();
    /**
     * Set to true only after the tun descriptor reaches tun2socks. While it is true,
     * onStartCommand ignores new start requests.
     */
    public boolean running = false;
    public ParcelFileDescriptor tunnelDescriptor;

    // SSHTM Variables
    public String profileName;
    public String serverAddress;
    public int socksPort;
    public String username;
    public String password;
    public String routeMode;
    public String dnsServer;
    public int dnsPort;
    public boolean perAppEnabled;
    public boolean appBypass;
    public String[] appList;
    public boolean ipv6Enabled;
    public String udpgwAddress;
    public LocalProfile profile;
    public Connection sshClient;
    public DynamicPortForwarder sshSession;
    public ConnectThread connectThread;

    public static void stopFromBinder(SSHTMVpnService vpnService) {
        vpnService.stopVpn();
    }

    // Sets up the VPN interface and starts the native helpers
    public static void startVpn(SSHTMVpnService vpnService) {
        // Start native tun2socks
        Log.d(TAG, "SSH: Starting VPN");

        // Foreground notification
        final Notification notification;
        // From API level O a notification channel must exist before a foreground notification can
        // be shown; older levels build the notification without one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final NotificationChannel channel = new NotificationChannel(
                    "id.mimelio.sshtunnelmaker",
                    vpnService.getString(R.string.channel_name),
                    NotificationManager.IMPORTANCE_NONE
            );
            final NotificationManager manager = vpnService.getSystemService(NotificationManager.class);
            Objects.requireNonNull(manager).createNotificationChannel(channel);
            final Notification.Builder builder = new Notification.Builder(vpnService, "id.mimelio.sshtunnelmaker");
            notification = builder.setContentTitle(vpnService.getString(R.string.notify_title))
                    .setContentText(String.format(vpnService.getString(R.string.notify_msg), vpnService.profileName))
                    .setPriority(Notification.PRIORITY_MIN)
                    .setSmallIcon(R.drawable.ic_baseline_vpn_lock_24)
                    .setContentIntent(PendingIntent.getActivity(vpnService, 0, new Intent(vpnService, MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT))
                    .build();
        } else {
            notification = new Notification.Builder(vpnService)
                    .setContentTitle(vpnService.getString(R.string.notify_title))
                    .setContentText(String.format(vpnService.getString(R.string.notify_msg), vpnService.profileName))
                    .setPriority(Notification.PRIORITY_MIN)
                    .setSmallIcon(R.drawable.ic_baseline_vpn_lock_24)
                    .setContentIntent(PendingIntent.getActivity(vpnService, 0, new Intent(vpnService, MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT))
                    .build();
        }
        // The service is promoted to foreground before the slow setup below, so the system keeps
        // it alive while the tunnel runs.
        vpnService.startForeground(1, notification);
        // Local variables
        final String profileName = vpnService.profileName;
        final String mode = vpnService.routeMode;
        final boolean perApp = vpnService.perAppEnabled;
        final boolean bypas = vpnService.appBypass;
        final String[] splitApp = vpnService.appList;
        final boolean ipv6 = vpnService.ipv6Enabled;
        final Builder builder = vpnService.new Builder();
        // The tun interface takes the first address of a /24, and tun2socks gets the second
        // address of the same subnet below. The single DNS server is also routed as a /32 further
        // down, so lookups enter the tunnel even in the partial route mode.
        builder.setMtu(1500).setSession(profileName).addAddress("26.26.26.1", 24).addDnsServer("8.8.8.8");
        if (ipv6) {
            // With IPv6 on, a private IPv6 address is added together with a default IPv6 route, so
            // all IPv6 traffic enters the tunnel.
            builder.addAddress("fdfe:dcba:9876::1", 126).addRoute("::", 0);
        }
        String[] route;
        // The "chn" mode routes only the prefixes from the simple_route resource. Any other value,
        // including null, routes all IPv4 traffic.
        if ("chn".equals(mode)) {
            route = vpnService.getResources().getStringArray(R.array.simple_route);
        } else {
            route = new String[]{"0.0.0.0/0"};
        }
        for (final String rt : route) {
            final String[] get = rt.split("/");
            if (get.length == 2 && !get[0].startsWith("127")) {
                builder.addRoute(get[0], Integer.parseInt(get[1]));
            }
        }
        builder.addRoute("8.8.8.8", 32);
        // Without per-app mode, the app's own package is excluded, which keeps its SSH connection
        // from being routed back into the tunnel it carries.
        if (!perApp) {
            try {
                builder.addDisallowedApplication("id.mimelio.sshtunnelmaker");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Bypass mode excludes the app itself plus every listed package. Each failure, such as
            // a package that is not installed, is printed and skipped so the remaining packages
            // still apply.
            if (bypas) {
                try {
                    builder.addDisallowedApplication("id.mimelio.sshtunnelmaker");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                for (final String list : splitApp) {
                    if (!TextUtils.isEmpty(list)) {
                        try {
                            builder.addDisallowedApplication(list.trim());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else {
                // Allow mode lists only the chosen packages and never adds the app's own package.
                // Unlisted apps stay outside the VPN in this mode, so leaving the app out keeps
                // its SSH traffic off the tunnel.
                for (final String list : splitApp) {
                    if (!TextUtils.isEmpty(list) && !list.trim().equals("id.mimelio.sshtunnelmaker")) {
                        try {
                            builder.addAllowedApplication(list.trim());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        // Create a new interface using the builder and save the parameters.
        vpnService.tunnelDescriptor = builder.establish();
        // establish returns null when the app is not prepared as the VPN. The method then returns
        // before starting the helpers, and running stays false.
        if (vpnService.tunnelDescriptor == null) {
            return;
        }
        int tun2socksRet = -1;
        final int fd = vpnService.tunnelDescriptor.getFd();
        // tun2socks options
        final String addr = vpnService.serverAddress;
        final int port = vpnService.socksPort;
        final String uname = vpnService.username;
        final String passwd = vpnService.password;
        final String dns = vpnService.dnsServer;
        final int dnsP = vpnService.dnsPort;
        final boolean useIPv6 = vpnService.ipv6Enabled;
        final String udpgwAddr = vpnService.udpgwAddress;
        // pdnsd reads its config from the files directory, so the config is written first with the
        // chosen DNS server and port. waitFor blocks until the launched process returns, and any
        // exception is ignored.
        FileUtils.writePdnsdConfig(vpnService, dns, dnsP);
        // Run pdnsd daemon
        String start_cmd = String.format(Locale.US, "%s/libpdnsd.so -c %s/pdnsd.conf", vpnService.getApplicationInfo().nativeLibraryDir, vpnService.getFilesDir());
        try {
            Runtime.getRuntime().exec(start_cmd).waitFor();
        } catch (Exception ignored) {
        }
        // Run tun2socks binary
        final List<String> tun2socksCmd = new ArrayList<>(Arrays.asList(
                vpnService.getApplicationInfo().nativeLibraryDir + "/libtun2socks.so",
                "--netif-ipaddr", "26.26.26.2",
                "--netif-netmask", "255.255.255.0",
                "--socks-server-addr", String.format(Locale.US, "%s:%d", addr, port),
                "--tunfd", String.format(Locale.US, "%d", fd),
                "--tunmtu", "1500",
                "--loglevel", "3",
                "--pid", vpnService.getFilesDir() + "/tun2socks.pid",
                "--sock", vpnService.getApplicationInfo().dataDir + "/sock_path"));
        // Proxy authentication
        if (uname != null) {
            tun2socksCmd.add("--username");
            tun2socksCmd.add(uname);
            tun2socksCmd.add("--password");
            tun2socksCmd.add(String.valueOf(passwd));
        }
        // IPv6 support
        if (useIPv6) {
            tun2socksCmd.add("--netif-ip6addr");
            tun2socksCmd.add("fdfe:dcba:9876::2");
        }
        // DNS
        tun2socksCmd.add("--dnsgw");
        tun2socksCmd.add("26.26.26.1:8091");
        // UDPGW Support
        if (udpgwAddr != null) {
            tun2socksCmd.add("--udpgw-remote-server-addr");
            tun2socksCmd.add(udpgwAddr);
        }
        try {
            // waitFor returns the exit status of tun2socks, and 0 counts as a successful start. An
            // exception leaves the -1 default, which leads to stopVpn.
            tun2socksRet = Runtime.getRuntime().exec(tun2socksCmd.toArray(new String[0])).waitFor();
        } catch (Exception ignored) {
        }
        if (tun2socksRet == 0) {
            // The tun descriptor goes to tun2socks over the local socket at sock_path. sendfd is
            // retried up to five times, with waits of 1, 2, 3, 4 and 5 seconds between tries (15
            // seconds in all). Only a successful send sets running.
            for (int i = 0; i < 5; i++) {
                if (id.mimelio.sshtunnelmaker.System.sendfd(fd, vpnService.getApplicationInfo().dataDir + "/sock_path") != -1) {
                    vpnService.running = true;
                    return;
                }
                try {
                    Thread.sleep((i + 1) * 1000L);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            vpnService.stopVpn();
        }
    }

    public static void showToast(SSHTMVpnService vpnService, String text) {
        // Toasts need a Looper thread, so the call is posted to the main looper. This lets
        // ConnectThread report errors directly.
        final Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.post(() -> Toast.makeText(vpnService.getBaseContext(), text, Toast.LENGTH_LONG).show());
    }

    public final void broadcastState(int state) {
        // The static state is updated before the broadcast, so binder queries and broadcast
        // receivers see the same value. Receivers read it from the state extra.
        SSHTMVpnService.connectionState = state;
        Intent intent = new Intent();
        intent.setAction("id.mimelio.sshtunnelmaker.service.SSHTMService.action.btnConnect");
        intent.putExtra("id.mimelio.sshtunnelmaker.service.SSHTMService.name.state", state);
        sendBroadcast(intent);
    }

    public final void stopVpn() {
        Log.d(TAG, "SSH: Stopping VPN");
        // State 4 is sent first, then the helpers and the tun are torn down, and 0 is sent at the
        // end.
        broadcastState(4);
        stopForeground(true);
        // Stop daemon
        FileUtils.killByPidFile(getFilesDir() + "/tun2socks.pid");
        FileUtils.killByPidFile(getFilesDir() + "/pdnsd.pid");
        try {
            // The descriptor is closed natively and then through the ParcelFileDescriptor. Any
            // exception, including a null descriptor when no tunnel was made, is swallowed so the
            // rest of the stop still runs.
            int fd = tunnelDescriptor.getFd();
            id.mimelio.sshtunnelmaker.System.jniclose(fd);
            tunnelDescriptor.close();
        } catch (Exception ignored) {
        }
        running = false;
        stopSelf();
        broadcastState(0);
        // Interrupting the connect thread also closes the SSH forwarder and the SSH connection,
        // through the ConnectThread.interrupt override below.
        if (connectThread != null) {
            connectThread.interrupt();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The same teardown runs when the service is destroyed and, below, when the VPN permission
        // is revoked.
        stopVpn();
    }

    @Override
    public void onRevoke() {
        super.onRevoke();
        stopVpn();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent comes from a sticky restart and carries no settings, so nothing starts.
        // While a tunnel is running, new requests are also ignored until it stops.
        if (intent == null) return START_STICKY;
        if (running) return START_STICKY;

        // Get data from intent
        profileName = intent.getStringExtra("SSHTMNAME");
        serverAddress = intent.getStringExtra("SSHTMSERV");
        // When the extras are missing, the SOCKS port defaults to 1080 and the DNS port to 53.
        // Other missing strings stay null.
        socksPort = intent.getIntExtra("SSHTMPORT", 1080);
        username = intent.getStringExtra("SSHTMUNAME");
        password = intent.getStringExtra("SSHTMPASSWD");
        routeMode = intent.getStringExtra("SSHTMROUTE");
        dnsServer = intent.getStringExtra("SSHTMDNS");
        dnsPort = intent.getIntExtra("SSHTMDNSPORT", 53);
        perAppEnabled = intent.getBooleanExtra("SSHTMPERAPP", false);
        appBypass = intent.getBooleanExtra("SSHTMAPPBYPASS", false);
        appList = intent.getStringArrayExtra("SSHTMAPPLIST");
        ipv6Enabled = intent.getBooleanExtra("SSHTMIPV6", false);
        udpgwAddress = intent.getStringExtra("SSHTMUDPGW");
        profile = intent.getParcelableExtra("SSHTMPROFILE");

        // Start connection thread
        if (connectThread != null) {
            // Any previous attempt is interrupted, which also closes its SSH objects, before a new
            // thread reads the updated fields.
            connectThread.interrupt();
        }
        connectThread = new ConnectThread();
        connectThread.start();
        // Return START_STICKY
        return START_STICKY;
    }

    public class ConnectThread extends Thread {

        @Override
        public void interrupt() {
            // The sockets are closed on a separate short-lived thread, so a caller such as
            // onStartCommand does not wait for the network teardown. The interrupt flag is set
            // right after that thread starts.
            new Thread() {
                public void run() {
                    super.run();
                    if (sshSession != null) {
                        // Close the local forwarding socket
                        sshSession.close();
                    }
                    if (sshClient != null)
                        sshClient.close();
                }
            }.start();
            super.interrupt();
        }

        @Override
        public void run() {
            // A thread that was interrupted before it began running exits without connecting.
            if (isInterrupted()) {
                return;
            }
            try {
                sshClient = new Connection(profile.host, profile.port);
                broadcastState(1);
                Log.d(TAG, "SSH: Connecting...");
                synchronized (sshClient) {
                    sshClient.connect(null, 0, 0);
                }
                broadcastState(2);
                Log.d(TAG, "SSH: Authenticating...");
                boolean isAuth = false;
                // Only "password" and "public_key" are handled. Any other method leaves isAuth
                // false and is reported as bad credentials. A null privateKey under public_key
                // throws and ends up in the outer catch.
                switch (profile.authMethod) {
                    case "password":
                        isAuth = sshClient.authenticateWithPassword(profile.username, profile.password);
                        break;
                    case "public_key":
                        isAuth = sshClient.authenticateWithPublicKey(profile.username, profile.privateKey.toCharArray(), profile.passphrase);
                        break;
                }
                if (isAuth) {
                    try {
                        // This opens the local SOCKS listener on socksPort that tun2socks connects
                        // to. A failure here, or anywhere inside startVpn, is reported as the port
                        // being in use.
                        sshSession = sshClient.createDynamicPortForwarder(socksPort);
                        broadcastState(3);
                        Log.d(TAG, "SSH: Connected");
                        startVpn(SSHTMVpnService.this);
                    } catch (Exception e) {
                        e.printStackTrace();
                        showToast(SSHTMVpnService.this, "Local port (" + socksPort + ") already in use!");
                        stopVpn();
                    }
                } else {
                    showToast(SSHTMVpnService.this, "Invalid username or password!");
                    stopVpn();
                }
            } catch (Exception e) {
                e.printStackTrace();
                showToast(SSHTMVpnService.this, "Can't connect to server.\nPlease check your configuration!");
                stopVpn();
            }
        }

    }

    /**
     * Binder interface for bound clients. getState reads the static field, so it returns the last
     * state broadcast.
     */
    public class ServiceBinder extends VpnControl.Stub {

        @Override
        public boolean isRunning() {
            return running;
        }

        @Override
        public int getState() {
            return connectionState;
        }

        @Override
        public void stop() {
            SSHTMVpnService.stopFromBinder(SSHTMVpnService.this);
        }
    }
}
