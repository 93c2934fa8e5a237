/*
 * Hosts the general preferences screen. The activity stores the default SharedPreferences in a
 * static field, adds a back arrow, and places a PrefsFragment in the content area. The fragment
 * inflates pref_general and wires click handlers. The feedback entry opens an email chooser, and
 * four about entries open GeneralWebViewerActivity with the preference title and a page URL. The
 * fragment registers itself as a change listener on the shared field, which is why the activity
 * assigns that field first. On its first resume with a view, it also strips padding and dividers
 * from the list.
 */
package id.mimelio.sshtunnelmaker.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.core.app.ShareCompat;

import id.mimelio.sshtunnelmaker.R;
import id.mimelio.sshtunnelmaker.ui.base.AppCompatPreferenceActivity;

public class GeneralSettingsActivity extends AppCompatPreferenceActivity {

    /**
     * Static so the static nested PrefsFragment, which has no reference to an activity instance,
     * can reach it.
     */
    private static SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must be assigned before super.onCreate, which restores a saved fragment, because the
        // fragment registers its listener on this field in its own onCreate.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        super.onCreate(savedInstanceState);
        setupActionBar();

        // replace() puts the fragment into the window content view, with no layout of its own.
        getFragmentManager().beginTransaction().replace(android.R.id.content, new PrefsFragment()).commit();
    }

    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId()==android.R.id.home){
            // Sends a key-down and key-up pair for back, so the up arrow behaves like a back
            // press.
            dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_BACK));
            dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }







    /**
     * Static nested class so the framework can recreate it without an enclosing activity instance.
     */
    public static class PrefsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_general);

            sharedPreferences.registerOnSharedPreferenceChangeListener(this);

            // Builds an email share intent with an empty body and a recipient address, then lets
            // the user pick a mail app.
            findPreference("pref_key_support_send_feedback").setOnPreferenceClickListener(preference -> {
                ShareCompat.IntentBuilder builder = ShareCompat.IntentBuilder.from(getActivity());
                builder.setType("message/rfc822");
                builder.addEmailTo("feedback@app.example");

                builder.setSubject("Send Feedback");
                builder.setText("");
                builder.setChooserTitle("Choose App to send email");
                builder.startChooser();
                return true;
            });

            // Each about entry passes its own preference title, which becomes the viewer's initial
            // action bar title.
            findPreference("pref_key_about_ads").setOnPreferenceClickListener(preference -> {
                openWebViewer(preference.getTitle().toString(), "https://app.example/about/ads.html");
                return true;
            });

            findPreference("pref_key_about_privacy_policy").setOnPreferenceClickListener(preference -> {
                openWebViewer(preference.getTitle().toString(), "https://app.example/about/privacy-policy.html");
                return true;
            });

            findPreference("pref_key_about_term_of_use").setOnPreferenceClickListener(preference -> {
                openWebViewer(preference.getTitle().toString(), "https://app.example/about/term-of-use.html");
                return true;
            });

            findPreference("pref_key_about_open_source_libraries").setOnPreferenceClickListener(preference -> {
                openWebViewer(preference.getTitle().toString(), "https://app.example/about/open-source-libraries.html");
                return true;
            });

        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

        }


        /**
         * Makes sure the list restyling runs only once per fragment instance.
         */
        public boolean mListStyled;

        @Override
        public void onResume() {
            super.onResume();
            // getView() can be null here; the flag is set only once styling happens, so a null
            // view leaves it to be retried on a later resume.
            if (!mListStyled) {
                View view = getView();
                if (view != null) {
                    ListView lv = view.findViewById(android.R.id.list);
                    lv.setPadding(0, 0, 0, 0);
                    lv.setDivider(null);
                    mListStyled = true;
                }
            }
        }


        /**
         * The extra keys EXT_TITLE and EXT_URL must match those read in
         * GeneralWebViewerActivity.onCreate.
         */
        private void openWebViewer(String title, String url) {
            Intent intent = new Intent(getActivity(), GeneralWebViewerActivity.class);
            intent.putExtra("EXT_TITLE", title);
            intent.putExtra("EXT_URL", url);
            startActivity(intent);
        }


    }



}
