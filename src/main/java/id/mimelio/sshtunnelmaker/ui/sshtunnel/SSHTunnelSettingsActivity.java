/*
 * Screen for the SSH tunnel preferences. The activity hosts a preference fragment loaded from an
 * XML resource and adds an Up button that closes it. From creation until its view is destroyed,
 * the fragment listens for preference changes and keeps the local SOCKS port summary in step with
 * the stored value.
 */
package id.mimelio.sshtunnelmaker.ui.sshtunnel;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import id.mimelio.sshtunnelmaker.R;

public final class SSHTunnelSettingsActivity extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ssh_tunnel_settings);
        // Replace swaps out any fragment the container already holds, so a recreated activity
        // still shows only one settings fragment.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.settings, new SettingsFragment());
        transaction.commit();
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        ActionBar styledActionBar = getSupportActionBar();
        if (styledActionBar != null) {
            // white background
            styledActionBar.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up closes this screen, and the item is still passed on to the superclass afterwards.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    public static final class SettingsFragment extends PreferenceFragmentCompat implements
            SharedPreferences.OnSharedPreferenceChangeListener {

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.pref_ssh_tunnel, rootKey);
            getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
            // Called once by hand so the port summary is filled in when the screen opens, not only
            // after the first edit.
            onSharedPreferenceChanged(getPreferenceScreen().getSharedPreferences(), "pref_ssh_tunnel_local_socks_port");
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            // Pairs with the registration in onCreatePreferences, so the listener does not outlive
            // the view.
            getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            if (key != null) {
                int hashCode = key.hashCode();
                // Both the hash test and equals must pass, so only the local SOCKS port key
                // updates a summary and other keys are ignored.
                if (hashCode == 1153391753 && key.equals("pref_ssh_tunnel_local_socks_port")) {
                    Preference portPreference = findPreference(key);
                    if (portPreference != null) {
                        // Shows the stored port, or 30023 when nothing is stored yet.
                        portPreference.setSummary(sharedPreferences != null ? sharedPreferences.getString(key,"30023") : null);
                    }
                }
            }
        }
    }
}
