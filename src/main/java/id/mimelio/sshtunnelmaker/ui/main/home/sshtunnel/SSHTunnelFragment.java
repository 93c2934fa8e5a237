/*
 * Drives the screen that starts and stops the tunnel service and shows its state on a single
 * button. The service's status arrives two ways: as a broadcast with action "btnConnect" carrying
 * an int under "text", and by reading SSHTMService.status on resume. Both routes feed
 * updateStateBtnConnect, which maps states 1 to 5 to a label, a colour, a click handler and which
 * views are visible. In VPN mode, connecting first asks for VPN permission, and a granted result
 * ends in onActivityResult starting the service. The VPN mode choice is kept in the default shared
 * preferences under "vpn_mode_switch".
 */
package id.mimelio.sshtunnelmaker.ui.main.home.sshtunnel;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.VpnService;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import id.mimelio.sshtunnelmaker.R;
import id.mimelio.sshtunnelmaker.SSHTMConstants;
import id.mimelio.sshtunnelmaker.services.QuickConnectService;
import id.mimelio.sshtunnelmaker.services.SSHTMService;

public class SSHTunnelFragment extends Fragment implements SSHTMConstants {

    private Switch switchVPNMode;
    private Button btnConnect;
    private AdView adBanner;
    private TextView txtSSHTunnelStatus;
    private TextView txtQuickConnectRunning;
    /**
     * Current VPN mode choice, read by the connect listener to decide whether to ask for VPN
     * permission and by updateTxtSSHTunnelStatus to pick the status text.
     */
    private boolean vpnMode;

    private  BroadcastReceiver broadcastReceiverSSHTunnel = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action){
                case "btnConnect":
                    try {
                        // A missing "text" extra yields 0, which matches no case in
                        // updateStateBtnConnect, so the button stays as it is.
                        int status = intent.getIntExtra("text", 0);
                        updateStateBtnConnect(status);
                    } catch (Exception e){

                    }
                    break;
            }
        }
    };

    private  View.OnClickListener btnConnect_connect = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.i("SSHTM_SSHTUNNELFRAGMENT", "Asking for permission to use VPN");
            // VpnService.prepare returns null when permission is already granted, so the result
            // handler is called directly with RESULT_OK. Otherwise the system consent dialog is
            // launched under request code 0, the code that onActivityResult checks.
            if (vpnMode){
                Intent intent = VpnService.prepare(getContext());
                if (intent != null) {
                    startActivityForResult(intent, 0);
                } else {
                    onActivityResult(0, Activity.RESULT_OK, null);
                }
            } else {
                // Without VPN mode no permission is needed, so the start path is reached directly
                // with the same request code.
                onActivityResult(0, Activity.RESULT_OK, null);
            }
        }
    };

    private  View.OnClickListener btnConnect_disconnect = (view) -> {
        Intent serviceSSHTunnel = new Intent(view.getContext(), SSHTMService.class);
        // stopService matches the service by its component, so this action string does not change
        // which service is stopped.
        serviceSSHTunnel.setAction("id.mimelio.sshtunnelmaker.service.SSHTMService.ACTION_STOP");
        view.getContext().stopService(serviceSSHTunnel);
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_ssh_tunnel, container, false);

        switchVPNMode = view.findViewById(R.id.switch_vpn_mode);
        btnConnect = view.findViewById(R.id.btn_connect);
        adBanner = view.findViewById(R.id.adBanner);
        txtSSHTunnelStatus = view.findViewById(R.id.txt_ssh_tunnel_status);
        txtQuickConnectRunning = view.findViewById(R.id.txtQuickConnectRunning);

        SharedPreferences sh = PreferenceManager.getDefaultSharedPreferences(getActivity());
        SharedPreferences.Editor editor = sh.edit();
        // Defaults to true, so VPN mode is on until the user turns it off. The listener below
        // keeps the field and the stored value in step.
        vpnMode = sh.getBoolean("vpn_mode_switch", true);
        switchVPNMode.setChecked(vpnMode);
        switchVPNMode.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            vpnMode = isChecked;
            editor.putBoolean("vpn_mode_switch", isChecked);
            editor.apply();
        });

        registerSSHTunnelReceiver();

        // The connect handler is the starting one. updateStateBtnConnect replaces it with the
        // disconnect handler for states 2 to 5.
        btnConnect.setOnClickListener(btnConnect_connect);

        // Devices listed as test devices are served test ads instead of live ones.
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        adRequestBuilder.addTestDevice("4E769C01ABA20199C9BE5145FC132377");
        adRequestBuilder.addTestDevice("EDE02F9A9B8746968D2FBA6E005D8456");
        adRequestBuilder.addTestDevice("C3F4E47799E7265AC9D271CB9D332DB4");
        adRequestBuilder.addTestDevice("399F2E10CAF11837E145436883186F81");

        AdRequest adRequest = adRequestBuilder.build();
        adBanner.loadAd(adRequest);

        return view;
    }

    private void registerSSHTunnelReceiver(){
        IntentFilter intentFilterSSHTunnel = new IntentFilter();
        intentFilterSSHTunnel.addAction("btnConnect");

        getActivity().registerReceiver(broadcastReceiverSSHTunnel, intentFilterSSHTunnel);
    }

    private void unregisterSSHTunnelReceiver(){
        // Registration is added in onResume and removed in both onPause and onStop. The catch
        // absorbs the exception thrown when the receiver is not registered at that moment, as
        // happens on the second of those calls.
        try {
            getActivity().unregisterReceiver(broadcastReceiverSSHTunnel);
        } catch (Exception e){
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterSSHTunnelReceiver();
    }

    @Override
    public void onResume() {
        super.onResume();

        // A QuickConnectService status of 1 hides the notice; any other value shows it.
        if (QuickConnectService.status == 1)
            txtQuickConnectRunning.setVisibility(View.GONE);
        else
            txtQuickConnectRunning.setVisibility(View.VISIBLE);

        registerSSHTunnelReceiver();
        // Broadcasts sent while the fragment was paused were not received, so the service's static
        // status is read to bring the button up to date.
        updateStateBtnConnect(SSHTMService.status);
    }

    @Override
    public void onStop() {
        super.onStop();
        unregisterSSHTunnelReceiver();
    }

    private void updateTextBtnConnect(String text){
        btnConnect.setText(text);
    }

    private void updateColorBtnConnect(int color){
        btnConnect.setBackgroundColor(color);
    }

    /**
     * Only 1 (connect) and 2 (disconnect) are handled; any other value leaves the current listener
     * in place.
     */
    private void updateOnClickListenerBtnConnect(int state){
        switch (state){
            case 1:
                btnConnect.setOnClickListener(btnConnect_connect);
                break;
            case 2:
                btnConnect.setOnClickListener(btnConnect_disconnect);
                break;
        }
    }

    /**
     * The states are 1 idle, 2 connecting, 3 authenticating, 4 connected and 5 disconnecting. From
     * state 2 on, a tap stops the service and the VPN switch is hidden. Any other value changes
     * nothing.
     */
    private void updateStateBtnConnect(int state){
        switch (state){
            case 1:
                updateTextBtnConnect("Connect");
                updateColorBtnConnect(getResources().getColor(R.color.colorBlueButton));
                updateOnClickListenerBtnConnect(1);
                switchVPNMode.setVisibility(View.VISIBLE);
                txtSSHTunnelStatus.setVisibility(View.INVISIBLE);
                break;
            case 2:
                updateTextBtnConnect("Connecting...");
                updateColorBtnConnect(getResources().getColor(R.color.colorOrange));
                updateOnClickListenerBtnConnect(2);
                switchVPNMode.setVisibility(View.INVISIBLE);
                txtSSHTunnelStatus.setVisibility(View.INVISIBLE);
                break;
            case 3:
                updateTextBtnConnect("Authenticating...");
                updateColorBtnConnect(getResources().getColor(R.color.colorOrange));
                updateOnClickListenerBtnConnect(2);
                switchVPNMode.setVisibility(View.INVISIBLE);
                txtSSHTunnelStatus.setVisibility(View.INVISIBLE);
                break;
            case 4:
                updateTextBtnConnect("Disconnect");
                updateColorBtnConnect(getResources().getColor(R.color.colorRed));
                updateOnClickListenerBtnConnect(2);
                switchVPNMode.setVisibility(View.INVISIBLE);
                // The text is filled in before it is made visible; only the connected state shows
                // it.
                updateTxtSSHTunnelStatus();
                txtSSHTunnelStatus.setVisibility(View.VISIBLE);
                break;
            case 5:
                updateTextBtnConnect("Disconnecting...");
                updateColorBtnConnect(getResources().getColor(R.color.colorOrange));
                updateOnClickListenerBtnConnect(2);
                switchVPNMode.setVisibility(View.INVISIBLE);
                txtSSHTunnelStatus.setVisibility(View.INVISIBLE);
                break;
        }
    }

    private void updateTxtSSHTunnelStatus(){
        if (vpnMode){
            txtSSHTunnelStatus.setText(R.string.vpn_mode);
        } else {
            // Outside VPN mode the text names the fixed local port, for example the
            // listening_on_port string followed by " 30023".
            String text = getString(R.string.listening_on_port) + " 30023";
            txtSSHTunnelStatus.setText(text);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other request code, or a refused VPN consent, does nothing and leaves the button in
        // its idle state.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK){
            Intent serviceSSHTunnel = new Intent(getContext(), SSHTMService.class);
            serviceSSHTunnel.setAction("id.mimelio.sshtunnelmaker.service.SSHTMService.ACTION_START");

            getContext().startService(serviceSSHTunnel);
        }
    }
}
