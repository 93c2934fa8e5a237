/*
 * Shows one connect button that starts or stops QuickConnectService and follows that service's
 * state. A connect click first asks for VPN permission through VpnService.prepare, and
 * onActivityResult starts the service with ACTION_START once permission is granted. The service
 * broadcasts an int state, and the registered receiver hands it to updateStateBtnConnect, which
 * sets the button's text, color and click listener. onResume reads the static
 * QuickConnectService.status so the button is correct after the fragment was away. It also shows
 * txtSSHTunnelRunning unless SSHTMService.status equals 1.
 */
package id.mimelio.sshtunnelmaker.ui.main.quickconnect;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.VpnService;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import id.mimelio.sshtunnelmaker.R;
import id.mimelio.sshtunnelmaker.services.QuickConnectService;
import id.mimelio.sshtunnelmaker.services.SSHTMService;

public class QuickConnectFragment extends Fragment {

    private AdView adBanner;
    private Button btnConnect;
    private TextView txtSSHTunnelRunning;

    /**
     * VpnService.prepare returns null when VPN permission is already granted. The result path is
     * then called directly with request 0 and Activity.RESULT_OK, so both routes start the
     * service the same way.
     */
    private View.OnClickListener btnConnect_connect = view -> {
        Intent intent = VpnService.prepare(getContext());
        if (intent != null) {
            startActivityForResult(intent, 0);
        } else onActivityResult(0, Activity.RESULT_OK, null);
    };

    /**
     * stopService only uses the intent to find which service to stop, so QuickConnectService is
     * stopped through its normal stop path.
     */
    private View.OnClickListener btnConnect_disconnect = view -> {
        Intent stopIntent = new Intent(view.getContext(), QuickConnectService.class);
        stopIntent.setAction("id.mimelio.sshtunnelmaker.services.QuickConnectService.ACTION_STOP");
        view.getContext().stopService(stopIntent);
    };

    private BroadcastReceiver broadcastReceiverQuickConnect = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Only the btnConnect action is handled. A missing state extra gives 0, which matches no
        // case in updateStateBtnConnect and so leaves the button unchanged.
        if ("id.mimelio.sshtunnelmaker.services.QuickConnectService.btnConnect".equals(intent.getAction())) {
            try {
                int config_state = intent.getIntExtra("id.mimelio.sshtunnelmaker.services.QuickConnectService.state", 0);
                // Any exception from the update is swallowed, for example getResources throwing
                // while the fragment is not attached.
                updateStateBtnConnect(config_state);
            } catch (Exception ignored) {
            }
        }
    }
};

    public QuickConnectFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_quick_connect, container, false);
        initWidgets(v);
        // The receiver is registered here and again in onResume, and unregistered in onPause and
        // onStop. The second removal finds nothing registered, which is why
        // unregisterSSHTunnelReceiver ignores exceptions.
        registerSSHTunnelReceiver();
        // The button starts in the connect state. onResume then sets the listener that matches the
        // service's current status.
        btnConnect.setOnClickListener(btnConnect_connect);

        // Builds the banner request and marks four devices as test devices, so those devices
        // receive test ads.
        AdRequest.Builder adBuilder = new AdRequest.Builder();
        adBuilder.addTestDevice("4E769C01ABA20199C9BE5145FC132377");
        adBuilder.addTestDevice("EDE02F9A9B8746968D2FBA6E005D8456");
        adBuilder.addTestDevice("C3F4E47799E7265AC9D271CB9D332DB4");
        adBuilder.addTestDevice("399F2E10CAF11837E145436883186F81");
        AdRequest ad = adBuilder.build();
        adBanner.loadAd(ad);
        return v;
    }

    private void initWidgets(View v) {
        btnConnect = v.findViewById(R.id.btnConnect);
        txtSSHTunnelRunning = v.findViewById(R.id.txtSSHTunnelRunning);
        adBanner = v.findViewById(R.id.adBanner);
    }

    private void registerSSHTunnelReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("id.mimelio.sshtunnelmaker.services.QuickConnectService.btnConnect");
        getActivity().registerReceiver(broadcastReceiverQuickConnect, intentFilter);
    }

    private void unregisterSSHTunnelReceiver() {
        try {
            getActivity().unregisterReceiver(broadcastReceiverQuickConnect);
        } catch (Exception ignored) {}
    }

    /* 1 = disconnected, 2 = connecting, 3 = authenticating, 4 = connected, 5 = disconnecting */
    private void updateStateBtnConnect(int state) {
        // States 2 through 5 all switch to the disconnect listener, so a click while connecting or
        // authenticating stops the service. Only state 1 restores the connect listener, and any
        // other value, including 0, changes nothing.
        switch (state) {
            case 1:
                updateTextBtnConnect("Connect");
                updateColorBtnConnect(getResources().getColor(R.color.colorBlueButton));
                updateOnClickListenerBtnConnect(1);
                break;
            case 2:
                updateTextBtnConnect("Connecting...");
                updateColorBtnConnect(getResources().getColor(R.color.colorOrange));
                updateOnClickListenerBtnConnect(2);
                break;
            case 3:
                updateTextBtnConnect("Authenticating...");
                updateColorBtnConnect(getResources().getColor(R.color.colorOrange));
                updateOnClickListenerBtnConnect(2);
                break;
            case 4:
                updateTextBtnConnect("Disconnect");
                updateColorBtnConnect(getResources().getColor(R.color.colorRed));
                updateOnClickListenerBtnConnect(2);
                break;
            case 5:
                updateTextBtnConnect("Disconnecting...");
                updateColorBtnConnect(getResources().getColor(R.color.colorOrange));
                updateOnClickListenerBtnConnect(2);
                break;
        }
    }

    private void updateTextBtnConnect(String text) {
        btnConnect.setText(text);
    }

    private void updateColorBtnConnect(int color) {
        btnConnect.setBackgroundColor(color);
    }

    /**
     * Type 1 selects the connect listener and type 2 the disconnect listener. Any other value
     * keeps the current listener.
     */
    private void updateOnClickListenerBtnConnect(int type) {
        switch (type) {
            case 1:
                btnConnect.setOnClickListener(btnConnect_connect);
                break;
            case 2:
                btnConnect.setOnClickListener(btnConnect_disconnect);
                break;
        }
    }

    @Override
    public void onActivityResult(int request, int result, Intent data) {
        // Request code 0 matches the one used in btnConnect_connect. Only RESULT_OK starts
        // the service, so a refused VPN prompt starts nothing.
        if (request == 0 && result == Activity.RESULT_OK) {
            Intent startIntent = new Intent(getContext(), QuickConnectService.class);
            startIntent.setAction("id.mimelio.sshtunnelmaker.services.QuickConnectService.ACTION_START");
            getContext().startService(startIntent);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // After this call, the one in onStop throws inside unregisterSSHTunnelReceiver, and that
        // exception is ignored.
        unregisterSSHTunnelReceiver();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A status of 1 hides the running notice, and any other value shows it.
        if (SSHTMService.status == 1) {
            txtSSHTunnelRunning.setVisibility(View.GONE);
        } else txtSSHTunnelRunning.setVisibility(View.VISIBLE);

        registerSSHTunnelReceiver();
        // Broadcasts missed while paused are made up for here by reading the service's static
        // status, which uses the same 1 to 5 codes.
        updateStateBtnConnect(QuickConnectService.status);
    }

    @Override
    public void onStop() {
        super.onStop();
        unregisterSSHTunnelReceiver();
    }
}
