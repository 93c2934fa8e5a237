/*
 * Checks whether a single port on a host is open, using the networktools PortScan library. The
 * check button clears the result and runs doPortScan on a new thread. doPortScan validates the
 * host and port fields, then scans that one port with a 3 second timeout. Listener callbacks write
 * to resultText on the main thread through view.post or a main-looper Handler. The toolbar's back
 * arrow puts a new ToolsMainFragment back into toolsContainer.
 */
package id.mimelio.sshtunnelmaker.ui.main.tools;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.stealthcopter.networktools.PortScan;

import id.mimelio.sshtunnelmaker.R;

import java.util.ArrayList;

public class ToolsPortCheckFragment extends Fragment {

    private Toolbar toolbar;
    private EditText txtHost;
    private EditText txtPort;
    private Button btnCheck;
    private TextView resultText;
    private ProgressBar progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_port_check, container, false);
        initWidgets(rootView);
        initToolbar();

        final View.OnClickListener btn_check_listener = view -> {
            resultText.setText("");
            // Runs on a new thread, and every exception is swallowed without a message. For
            // example, a non-numeric port throws NumberFormatException and leaves resultText
            // empty.
            new Thread(() -> {
                try {
                    doPortScan();
                } catch (Exception ignored) {
                }
            }).start();
        };

        btnCheck.setOnClickListener(btn_check_listener);
        return rootView;
    }

    private void initWidgets(View rootView) {
        toolbar = rootView.findViewById(R.id.toolbar);
        txtHost = rootView.findViewById(R.id.txtHost);
        txtPort = rootView.findViewById(R.id.txtPort);
        btnCheck = rootView.findViewById(R.id.btnCheck);
        resultText = rootView.findViewById(R.id.resultText);
        progressBar = rootView.findViewById(R.id.progressCheck);
    }

    private void initToolbar() {
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(view -> {
            // getFragmentManager is the manager holding this fragment, so the menu returns into
            // the same toolsContainer.
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.replace(R.id.toolsContainer, new ToolsMainFragment());
            ft.commit();
        });
    }

    private void appendResultsText(final String text) {
        // A Handler on the main looper lets listener callbacks that arrive on other threads update
        // the TextView.
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> resultText.append(text + "\n"));
    }

    /* Check the port whether it's closed or open */
    private void doPortScan() throws Exception {
        // Each UI write goes through post because this method runs on the worker thread.
        resultText.post(() -> resultText.setText(""));
        String ipAddress = txtHost.getText().toString();

        // The host is only checked for emptiness; any other text goes on to PortScan.onAddress.
        if (TextUtils.isEmpty(ipAddress)) {
            resultText.post(() -> resultText.setText(R.string.invalid_ip_address));
        } else if (TextUtils.isEmpty(txtPort.getText())) {
            resultText.post(() -> resultText.setText(R.string.invalid_port_number));
        } else if (Integer.parseInt(txtPort.getText().toString()) <= 1
                || Integer.parseInt(txtPort.getText().toString()) >= 65536) {
            resultText.post(() -> resultText.setText(R.string.invalid_port_number));
        } else {
            PortScan.PortListener portListener = new PortScan.PortListener() {
                @Override
                public void onResult(int port, boolean isOpen) {
                    // Results are written only while the fragment is visible, so nothing is
                    // appended after the user has left this screen.
                    if (isVisible()) {
                        if (isOpen) {
                            appendResultsText(String.format(getString(R.string.ip_port_is_open), ipAddress, port));
                        } else appendResultsText(String.format
                                (getString(R.string.ip_port_is_closed), ipAddress, port));
                    }
                }

                @Override
                public void onFinished(ArrayList<Integer> openPorts) {
                }
            };

            // onAddress looks up the host; an unknown host throws, and the worker thread's catch
            // swallows it.
            PortScan portScan = PortScan.onAddress(ipAddress);
            portScan.setTimeOutMillis(3000);
            portScan.setPort(Integer.parseInt(txtPort.getText().toString()));
            portScan.doScan(portListener);
        }
    }
}
