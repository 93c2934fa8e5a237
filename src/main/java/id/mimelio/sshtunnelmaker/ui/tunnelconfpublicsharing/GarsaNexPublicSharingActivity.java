/*
 * Shows the public-sharing screen by inflating activity_tunnel_conf_public_sharing as its layout,
 * with no other logic or state.
 */
package id.mimelio.sshtunnelmaker.ui.tunnelconfpublicsharing;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import id.mimelio.sshtunnelmaker.R;

public class GarsaNexPublicSharingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tunnel_conf_public_sharing);
    }
}
