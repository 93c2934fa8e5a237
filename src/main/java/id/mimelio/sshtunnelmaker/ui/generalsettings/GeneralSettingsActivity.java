/*
 * Shows the app's general preferences from R.xml.pref_general in a PreferenceFragment placed in
 * the activity's content view. The activity stores the default SharedPreferences in a static field
 * before its own onCreate, and the nested static fragment registers itself on it as a change
 * listener, although its callback does nothing. The fragment attaches click handlers to five
 * preferences. One opens an email chooser, and the other four open GeneralWebViewerActivity with
 * the preference's title and a page address. On its first resume with a view, it removes the
 * list's padding and dividers.
 */
package id.mimelio.sshtunnelmaker.ui.generalsettings;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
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
import id.mimelio.sshtunnelmaker.ui.generalwebviewer.GeneralWebViewerActivity;

public class GeneralSettingsActivity extends AppCompatPreferenceActivity {

    /**
     * Static so that the static nested PrefsFragment can reach it without a reference to the
     * activity; every instance shares it.
     */
    private static SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must be assigned before super.onCreate, which restores a saved fragment, because
        // PrefsFragment.onCreate registers its listener on this static field.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        super.onCreate(savedInstanceState);
        setupActionBar();

        // replace swaps out any fragment already in the content view, such as one restored by
        // super.onCreate, so only this new PrefsFragment is shown.
        getFragmentManager().beginTransaction().replace(android.R.id.content, new PrefsFragment()).commit();
    }

    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        // The support action bar can be null, depending on the theme, hence the check.
        if (actionBar != null)
            actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            // Behave like the hardware back key
            dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public static class PrefsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {
        /**
         * Stays false until a view exists, then true, so the list styling in onResume runs at most
         * once per fragment instance.
         */
        public boolean mListStyled;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_general);

            sharedPreferences.registerOnSharedPreferenceChangeListener(this);

            // Each key below must exist in pref_general, because the result of findPreference is
            // used without a null check.
            Preference prefSupportSendFeedback = findPreference("pref_key_support_send_feedback");
            prefSupportSendFeedback.setOnPreferenceClickListener(preference -> {
                ShareCompat.IntentBuilder intentBuilder = ShareCompat.IntentBuilder.from(getActivity());
                // The message/rfc822 type limits the chooser to apps that handle email; the body
                // starts empty.
                intentBuilder.setType("message/rfc822");
                intentBuilder.addEmailTo("feedback@example.com");
                intentBuilder.setSubject("Send Feedback");
                intentBuilder.setText("");
                intentBuilder.setChooserTitle("Choose App to send email");
                intentBuilder.startChooser();
                return true;
            });

            Preference prefAboutAds = findPreference("pref_key_about_ads");
            prefAboutAds.setOnPreferenceClickListener(preference -> {
                // Each about entry passes its own displayed title as the viewer title and returns
                // true to mark the click handled.
                openWebViewer(preference.getTitle().toString(), "https://app.example/about/ads.html");
                return true;
            });

            Preference prefAboutPrivacyPolicy = findPreference("pref_key_about_privacy_policy");
            prefAboutPrivacyPolicy.setOnPreferenceClickListener(preference -> {
                openWebViewer(preference.getTitle().toString(), "https://app.example/about/privacy-policy.html");
                return true;
            });

            Preference prefAboutTermOfUse = findPreference("pref_key_about_term_of_use");
            prefAboutTermOfUse.setOnPreferenceClickListener(preference -> {
                openWebViewer(preference.getTitle().toString(), "https://app.example/about/term-of-use.html");
                return true;
            });

            Preference prefAboutOpenSourceLibraries = findPreference("pref_key_about_open_source_libraries");
            prefAboutOpenSourceLibraries.setOnPreferenceClickListener(preference -> {
                openWebViewer(preference.getTitle().toString(), "https://app.example/about/open-source-libraries.html");
                return true;
            });
        }

        @Override
        public void onResume() {
            super.onResume();

            if (!mListStyled) {
                View view = getView();
                if (view != null) {
                    // android.R.id.list is the id of the ListView that PreferenceFragment's
                    // default layout provides.
                    ListView listView = view.findViewById(android.R.id.list);
                    listView.setPadding(0, 0, 0, 0);
                    listView.setDivider(null);

                    mListStyled = true;
                }
            }
        }

        /**
         * The extra keys must match the ones GeneralWebViewerActivity reads: "EXT_TITLE" and
         * "EXT_URL".
         */
        private void openWebViewer(String title, String url) {
            Intent webViewerIntent = new Intent(getActivity(), GeneralWebViewerActivity.class);
            webViewerIntent.putExtra("EXT_TITLE", title);
            webViewerIntent.putExtra("EXT_URL", url);
            startActivity(webViewerIntent);
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        }
    }
}
