/*
 * Shows the public-sharing layout for tunnel configurations, and adds no behaviour beyond setting
 * its content view.
 */
package id.mimelio.sshtunnelmaker.activities;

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
