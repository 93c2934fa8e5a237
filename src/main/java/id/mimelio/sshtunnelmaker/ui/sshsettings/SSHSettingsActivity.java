/*
 * Provides the SSH tunnel settings screen, whose values live in the default shared preferences,
 * and lets the user import, export and reset that configuration. onCreate picks one of two nested
 * preference fragments from the stored source value. For a signed-in user it also starts a live
 * Firestore listener that keeps an in-memory list of that user's saved configurations. Menu
 * actions go either to local storage, after a runtime storage-permission check, or to that account
 * list. Exports turn the tunnel preferences into JSON, pass it through Crypton, and write a file
 * or a Firestore document. The static preferences field links the activity with both fragments.
 */
package id.mimelio.sshtunnelmaker.ui.sshsettings;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.common.io.Files;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.gson.JsonObject;
import com.obsez.android.lib.filechooser.ChooserDialog;

import id.mimelio.sshtunnelmaker.R;
import id.mimelio.sshtunnelmaker.SSHTMConstants;
import id.mimelio.sshtunnelmaker.ui.base.AppCompatPreferenceActivity;
import id.mimelio.sshtunnelmaker.utils.Crypton;
import id.mimelio.sshtunnelmaker.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;

/**
 * Hosts the active fragment in android.R.id.content and owns the options menu, the permission
 * callbacks and the account data that the import and export actions use.
 */
public class SSHSettingsActivity extends AppCompatPreferenceActivity implements SSHTMConstants {
    /**
     * The user is read once in onCreate, so a later sign-in or sign-out is not seen until the
     * activity is created again. Whether firebaseUser is null decides if account options are
     * offered at all.
     */
    FirebaseAuth firebaseAuth;
    FirebaseUser firebaseUser;
    /**
     * Only initSTMFConfs assigns it, so it stays null when no user was signed in at creation. The
     * account paths that use it are reachable only when firebaseUser is non-null.
     */
    FirebaseFirestore db;

    /**
     * Each snapshot rebuilds this list, and each entry holds "id", "name" and "file". The import
     * dialog reads entries by position, and export to the account compares its size with 10.
     */
    List<Map<String, Object>> stmfConfs;
    /**
     * Scratch map that the listener reuses while filling stmfConfs. Each loop pass assigns a fresh
     * HashMap, so entries already added are not changed.
     */
    Map<String, Object> stmfConf;
    /**
     * Kept so that onDestroy can detach the Firestore listener.
     */
    ListenerRegistration stmfConfsRegistration;

    /**
     * Static so that the static nested fragments, which hold no reference to the activity, can
     * read and write the same preferences. onCreate assigns it before any fragment is created.
     */
    private static SharedPreferences sharedPreferences;

    /**
     * The fragment follows "pref_tunnel_conf_source". "local", which is also the default when the
     * value is unset, shows the tunnel editor. "cloud" shows the screen built from
     * pref_conf_loaded_from_cloud. Any other value adds no fragment.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This must be assigned before super.onCreate, which restores a saved fragment, because
        // both static fragments read this static field in their own onCreate.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        super.onCreate(savedInstanceState);

        setupActionBar();

        String connfSrc = sharedPreferences.getString("pref_tunnel_conf_source", "local");
        switch (connfSrc) {
            case "local":
                getFragmentManager().beginTransaction().replace(android.R.id.content, new PrefTunnelFragment()).commit();
                break;
            case "cloud":
                getFragmentManager().beginTransaction().replace(android.R.id.content, new PrefConfLoadedFromMyAccFragment()).commit();
                break;
        }

        firebaseAuth = FirebaseAuth.getInstance();
        firebaseUser = firebaseAuth.getCurrentUser();

        // The account listener is started only for a signed-in user. Otherwise stmfConfs stays
        // null, and the menu never offers the account options that would read it.
        if (firebaseUser != null)
            initSTMFConfs();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The registration is null when no user was signed in at creation, hence the guard.
        if (stmfConfsRegistration != null) {
            stmfConfsRegistration.remove();
        }
    }

    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_ssh_settings, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Up navigation sends a full back key press, down and then up, so it goes through the same
        // back-key handling as the system back button.
        if (id == android.R.id.home) {
            dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            return true;
        } else if (id == R.id.action_import) {
            // Without a signed-in user local storage is the only source, so the chooser dialog is
            // skipped.
            if (firebaseUser == null) {
                importConfigFromLocal();
            } else {
                final CharSequence[] items = {"Local Storage", "My Account"};

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Import From");

                // which is the index into items: 0 means local storage and 1 means the account.
                builder.setItems(items, (dialog, which) -> {
                    switch (which) {
                        case 0:
                            importConfigFromLocal();
                            break;
                        case 1:
                            importConfFromMyAcc();
                            break;
                    }
                });

                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
            return true;
        } else if (id == R.id.action_export) {
            // A key-based configuration is refused because the export holds only host, port,
            // username, password and compression, not the key. Both refusals return false, so the
            // menu item counts as unhandled and nothing is written.
            if (sharedPreferences.getString("pref_tunnel_auth_method", "Password").equals("Public Key")) {
                Toast.makeText(getBaseContext(), "Sorry, you cannot export the configuration with a key!", Toast.LENGTH_LONG).show();
                return false;
            }

            // A configuration shown from the account cannot be exported again.
            if (sharedPreferences.getString("pref_tunnel_conf_source", "local").equals("cloud")) {
                Toast.makeText(getBaseContext(), "Sorry, you cannot export this configuration!", Toast.LENGTH_LONG).show();
                return false;
            }

            if (firebaseUser == null) {
                exportConfigToLocal();
            } else {
                final CharSequence[] items = {"Local Storage", "My Account"};
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Export To");
                builder.setItems(items, (dialog, which) -> {
                    switch (which) {
                        case 0:
                            exportConfigToLocal();
                            break;
                        case 1:
                            // The limit is checked against stmfConfs, which reflects the last
                            // snapshot the listener received. For example, a user who already has
                            // 10 stored configurations is stopped here before the name dialog
                            // opens.
                            if (stmfConfs.size() >= 10) {
                                Toast.makeText(getBaseContext(), "Sorry, you have reached the maximum number of configuration in your account (" + 10 + ")!", Toast.LENGTH_LONG).show();
                            } else {
                                exportConfigToMyAccount();
                            }
                            break;
                    }
                });

                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
            return true;
        } else if (id == R.id.action_reset_conf) {
            resetConfig();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Queries stm_confs for documents whose "user" field is a reference to stm_users/<uid>, the
     * same reference that saveConfToMyAcc stores. The listener fires with the current results and
     * again on every change, so a newly saved configuration shows up without a manual reload.
     */
    private void initSTMFConfs() {
        db = FirebaseFirestore.getInstance();
        stmfConfs = new ArrayList<>();

        DocumentReference docRef = db.collection("stm_users").document(firebaseUser.getUid());
        stmfConfsRegistration = db.collection("stm_confs")
                .whereEqualTo("user", docRef)
                .addSnapshotListener((snapshot, e) -> {
                    // On a listen error the previous list is left as it was.
                    if (e != null) {
                        Log.w("STM", "Listen failed.", e);
                        return;
                    }

                    // Clearing first makes each snapshot replace the list instead of appending to
                    // it, so deleted documents drop out and no entry is duplicated.
                    stmfConfs.clear();

                    for (QueryDocumentSnapshot doc : snapshot) {
                        stmfConf = new HashMap<>();
                        stmfConf.put("id", doc.getId());
                        stmfConf.put("name", doc.getString("name"));
                        stmfConf.put("file", doc.getString("file"));
                        stmfConfs.add(stmfConf);
                    }
                });
    }

    /**
     * Request code 1040 routes the permission answer back to import in onRequestPermissionsResult.
     * When the permission is already held, the method goes straight on to the chooser.
     */
    private void importConfigFromLocal() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // When the system advises showing a rationale, only a toast appears and no request is
            // made.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                Toast.makeText(getBaseContext(), "Sorry, we need the Storage Permission to do that!", Toast.LENGTH_LONG).show();
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        1040);
            }
        } else {
            onGrantedImportConfigFromLocal();
        }
    }

    /**
     * Creates /STM/Configs on external storage if needed so the chooser can start there. The
     * result of mkdirs is not checked.
     */
    private void onGrantedImportConfigFromLocal() {
        File appDirectory = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/STM/Configs");
        if (!appDirectory.exists()) {
            appDirectory.mkdirs();
        }

        ChooserDialog chooserDialog = new ChooserDialog();
        chooserDialog.with(this);
        // Only files ending in the stm extension are listed, which matches the names that
        // writeToStorage produces.
        chooserDialog.withFilter(false, false, "stm");
        chooserDialog.withStartFile(appDirectory.getAbsolutePath());
        chooserDialog.withChosenListener((path, pathFile) -> {
            // restoreConfig decides success. Only then is the tunnel screen rebuilt and the source
            // set to "local", so a failed restore leaves both the screen and the source unchanged.
            if (Utils.restoreConfig(getBaseContext(), pathFile)) {
                getFragmentManager().beginTransaction().replace(android.R.id.content, new PrefTunnelFragment()).commit();
                sharedPreferences.edit().putString("pref_tunnel_conf_source", "local").apply();
            }
        });
        chooserDialog.build();
        chooserDialog.show();
    }

    /**
     * Lists the account's configurations in the order of stmfConfs. The tapped position indexes
     * that same list to find the document id.
     */
    private void importConfFromMyAcc() {
        MyConfListAdapter adapter = new MyConfListAdapter(this, stmfConfs);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Select Configuration Name");
        builder.setAdapter(adapter, (dialog, which) -> {
            // The document id goes to Utils.loadConfigFromCloud with true. The screen then
            // switches to the cloud fragment straight away, and this method does not write the
            // source preference itself.
            Utils.loadConfigFromCloud(getBaseContext(), stmfConfs.get(which).get("id").toString(), true);
            dialog.dismiss();
            getFragmentManager().beginTransaction().replace(android.R.id.content, new PrefConfLoadedFromMyAccFragment()).commit();
        });
        builder.create().show();
    }

    /**
     * Same permission flow as import, but with request code 1050 so that a grant resumes the
     * export.
     */
    private void exportConfigToLocal() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                Toast.makeText(getBaseContext(), "Sorry, we need the Storage Permission to do that!", Toast.LENGTH_LONG).show();
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        1050);
            }
        } else {
            onGrantedExportConfigToLocal();
        }
    }

    /**
     * Asks for a name in a dialog. Save passes the text exactly as typed, with no trimming or
     * checks, to writeToStorage, so the name becomes part of both file names.
     */
    private void onGrantedExportConfigToLocal() {
        LayoutInflater layoutInflaterAndroid = LayoutInflater.from(this);
        View dialogView = layoutInflaterAndroid.inflate(R.layout.user_input_dialog_box, null);
        AlertDialog.Builder alertDialogBuilderUserInput = new AlertDialog.Builder(this);
        alertDialogBuilderUserInput.setView(dialogView);

        final EditText userInputDialogEditText = dialogView.findViewById(R.id.userInputDialog);
        TextView dialogTitle = dialogView.findViewById(R.id.dialogTitle);
        dialogTitle.setText("Config Name");
        // Back presses and taps outside do not close the dialog; only Save or Cancel do.
        alertDialogBuilderUserInput.setCancelable(false);

        alertDialogBuilderUserInput.setPositiveButton("Save", (dialogBox, id) -> writeToStorage(userInputDialogEditText.getText().toString()));

        alertDialogBuilderUserInput.setNegativeButton("Cancel", (dialogBox, id) -> dialogBox.cancel());

        AlertDialog alertDialogAndroid = alertDialogBuilderUserInput.create();
        alertDialogAndroid.show();
    }

    /**
     * Writes the current tunnel settings as JSON to a temporary file in the app's private
     * directory. Crypton.sshConfigProcessor(Cipher.ENCRYPT_MODE, ...) then turns it into the exported file. For
     * example, the name "home" gives home.stm.tmp in getFilesDir() and /STM/Configs/home.stm on
     * external storage. An empty name gives a file called ".stm".
     */
    private void writeToStorage(String fileName) {
        // The temporary file in getFilesDir() holds the unprocessed JSON only between the write
        // below and the Crypton call.
        String TEMP_FILE = fileName + ".stm.tmp";
        String STM_FILE = fileName + ".stm";

        File appDirectory = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/STM/Configs");
        try {
            if (!appDirectory.exists())
                appDirectory.mkdirs();
            File file = new File(getFilesDir(), TEMP_FILE);
            FileOutputStream fos = new FileOutputStream(file);

            JsonObject config = new JsonObject();

            // version 1 marks the JSON layout. The private key and passphrase preferences are not
            // included.
            config.addProperty("version", 1);
            config.addProperty("host_text", sharedPreferences.getString("pref_tunnel_host", ""));
            config.addProperty("port_text", sharedPreferences.getString("pref_tunnel_port", ""));
            config.addProperty("username_text", sharedPreferences.getString("pref_tunnel_username", ""));
            // The password goes through Crypton.sshPassProcessor in ENCRYPT_MODE before it is written.
            // It is never stored as typed.
            config.addProperty("password_text", Crypton.sshPassProcessor(Cipher.ENCRYPT_MODE, sharedPreferences.getString("pref_tunnel_password", "")));
            config.addProperty("compression_switch", sharedPreferences.getBoolean("pref_tunnel_compression", false));

            // getBytes encodes with the platform default charset.
            fos.write(config.toString().getBytes());
            fos.close();

            File expfile = new File(appDirectory, STM_FILE);
            Crypton.sshConfigProcessor(Cipher.ENCRYPT_MODE, file, expfile);

            Toast.makeText(getBaseContext(), "File saved successfully!\n" + expfile.getAbsolutePath(), Toast.LENGTH_LONG).show();
            // The success toast and the temp-file deletion only run once processing has returned.
            // Any exception shows the failure toast instead and still deletes the temp file.
            getBaseContext().deleteFile(TEMP_FILE);
        } catch (Exception e) {
            Toast.makeText(getBaseContext(), "Failed to save file!", Toast.LENGTH_LONG).show();
            getBaseContext().deleteFile(TEMP_FILE);
        }
    }

    /**
     * Same name dialog as the local export, but the typed name goes to saveConfToMyAcc, which
     * stores it as the document's "name" field.
     */
    private void exportConfigToMyAccount() {
        LayoutInflater layoutInflaterAndroid = LayoutInflater.from(this);
        View dialogView = layoutInflaterAndroid.inflate(R.layout.user_input_dialog_box, null);
        AlertDialog.Builder alertDialogBuilderUserInput = new AlertDialog.Builder(this);
        alertDialogBuilderUserInput.setView(dialogView);

        final EditText userInputDialogEditText = dialogView.findViewById(R.id.userInputDialog);
        TextView dialogTitle = dialogView.findViewById(R.id.dialogTitle);
        dialogTitle.setText("Config Name");
        alertDialogBuilderUserInput.setCancelable(false);

        alertDialogBuilderUserInput.setPositiveButton("Save", (dialogBox, id) -> saveConfToMyAcc(userInputDialogEditText.getText().toString()));

        alertDialogBuilderUserInput.setNegativeButton("Cancel", (dialogBox, id) -> dialogBox.cancel());

        AlertDialog alertDialogAndroid = alertDialogBuilderUserInput.create();
        alertDialogAndroid.show();
    }

    /**
     * Builds the same JSON as writeToStorage, encrypts it into a second temp file, and uploads
     * that file's bytes as text. For the name "work" the files are work.stm.tmp and work.stm.tmp.x
     * in getFilesDir(), and on the normal path both are deleted before the upload starts.
     */
    private void saveConfToMyAcc(String fileName) {
        String TEMP_FILE = fileName + ".stm.tmp";
        String TEMP_FILE_EX = TEMP_FILE + ".x";

        File tempFile = new File(getFilesDir(), TEMP_FILE);
        File tempFileEx = new File(getFilesDir(), TEMP_FILE_EX);

        try {
            FileOutputStream fos = new FileOutputStream(tempFile);

            JsonObject config = new JsonObject();

            config.addProperty("version", 1);
            config.addProperty("host_text", sharedPreferences.getString("pref_tunnel_host", ""));
            config.addProperty("port_text", sharedPreferences.getString("pref_tunnel_port", ""));
            config.addProperty("username_text", sharedPreferences.getString("pref_tunnel_username", ""));
            config.addProperty("password_text", Crypton.sshPassProcessor(Cipher.ENCRYPT_MODE, sharedPreferences.getString("pref_tunnel_password", "")));
            config.addProperty("compression_switch", sharedPreferences.getBoolean("pref_tunnel_compression", false));

            fos.write(config.toString().getBytes());
            fos.close();

            Crypton.sshConfigProcessor(Cipher.ENCRYPT_MODE, tempFile, tempFileEx);
            // The unencrypted JSON file is removed as soon as the encrypted copy exists.
            getBaseContext().deleteFile(TEMP_FILE);

            byte[] data = Files.toByteArray(tempFileEx);
            // Base64 turns the encrypted bytes into a string that can be stored in a text field of
            // the document.
            String file = new String(Base64.encode(data, Base64.DEFAULT));

            Map<String, Object> stmfConf = new HashMap<>();
            stmfConf.put("name", fileName);
            // A DocumentReference is stored rather than the uid string, so that the whereEqualTo
            // query in initSTMFConfs matches it.
            stmfConf.put("user", db.collection("stm_users").document(firebaseUser.getUid()));
            stmfConf.put("file", file);

            getBaseContext().deleteFile(TEMP_FILE_EX);

            // The write is asynchronous: the method returns before it finishes, and the outcome is
            // reported only by toast. On success the snapshot listener adds the new entry to
            // stmfConfs.
            db.collection("stm_confs")
                    .add(stmfConf)
                    .addOnSuccessListener(documentReference -> Toast.makeText(getBaseContext(), "Configuration saved successfully!", Toast.LENGTH_LONG).show())
                    .addOnFailureListener(e -> Toast.makeText(getBaseContext(), "Failed to save Configuration!", Toast.LENGTH_LONG).show());
        } catch (Exception e) {
            // Reached when a file or encryption step throws; the upload is then never started.
            Toast.makeText(getBaseContext(), "Failed to save Configuration!", Toast.LENGTH_LONG).show();
            getBaseContext().deleteFile(TEMP_FILE);
        }
    }

    /**
     * Utils.resetConfig runs only after the user confirms. The tunnel editor is then shown,
     * whatever the previous source was.
     */
    private void resetConfig() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Reset Configuration");
        builder.setMessage("Are you sure you want to reset configuration?");
        builder.setPositiveButton(android.R.string.yes, (dialog, which) -> {
            Utils.resetConfig(getBaseContext());
            getFragmentManager().beginTransaction().replace(android.R.id.content, new SSHSettingsActivity.PrefTunnelFragment()).commit();
        });
        builder.setNegativeButton(android.R.string.no, (dialog, which) -> dialog.cancel());
        builder.show();
    }

    /**
     * Routes a permission answer by its request code: 1040 resumes import and 1050 resumes export.
     * An empty grantResults, which an interrupted request produces, counts as a denial.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1040:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    onGrantedImportConfigFromLocal();
                } else {
                    Toast.makeText(getBaseContext(), "Sorry, we need the Storage Permission to do that!", Toast.LENGTH_LONG).show();
                }
                break;
            case 1050:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    onGrantedExportConfigToLocal();
                } else {
                    Toast.makeText(getBaseContext(), "Sorry, we need the Storage Permission to do that!", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    /**
     * Shown when the source is "cloud". It only inflates pref_conf_loaded_from_cloud and registers
     * no listeners.
     */
    public static class PrefConfLoadedFromMyAccFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_conf_loaded_from_cloud);
        }
    }

    /**
     * This fragment shows tunnel preferences only.
     */
    public static class PrefTunnelFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

        /**
         * These Preference handles are static, so all instances share them and each onCreate
         * overwrites them. onAuthMethodChanged moves these same objects on and off the screen.
         */
        protected static Preference pref_tunnel_host;

        protected static Preference pref_tunnel_port;

        protected static Preference pref_tunnel_username;

        protected static Preference pref_tunnel_auth_method;

        protected static Preference pref_tunnel_password;

        protected static Preference pref_tunnel_private_key_picker;

        protected static Preference pref_tunnel_private_key;

        protected static Preference pref_tunnel_passphrase;

        protected static Preference pref_tunnel_compression;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_tunnel);

            pref_tunnel_host = this.findPreference("pref_tunnel_host");
            pref_tunnel_port = this.findPreference("pref_tunnel_port");
            pref_tunnel_username = this.findPreference("pref_tunnel_username");
            pref_tunnel_auth_method = this.findPreference("pref_tunnel_auth_method");
            pref_tunnel_password = this.findPreference("pref_tunnel_password");
            pref_tunnel_private_key_picker = this.findPreference("pref_tunnel_private_key_picker");
            pref_tunnel_private_key = this.findPreference("pref_tunnel_private_key");
            pref_tunnel_passphrase = this.findPreference("pref_tunnel_passphrase");
            pref_tunnel_compression = this.findPreference("pref_tunnel_compression");

            pref_tunnel_host.setSummary(sharedPreferences.getString("pref_tunnel_host", ""));
            pref_tunnel_port.setSummary(sharedPreferences.getString("pref_tunnel_port", ""));
            pref_tunnel_username.setSummary(sharedPreferences.getString("pref_tunnel_username", ""));
            pref_tunnel_auth_method.setSummary(sharedPreferences.getString("pref_tunnel_auth_method", "Password"));

            String _pvk_text = sharedPreferences.getString("pref_tunnel_private_key", "");
            Uri uri = Uri.parse(_pvk_text);
            String path = uri.getPath();
            pref_tunnel_private_key_picker.setSummary(path);

            pref_tunnel_private_key_picker.setOnPreferenceClickListener(preference -> {
                importExistingKey();
                return true;
            });

            // The raw key and passphrase entries are never shown. The key value is written by the
            // picker flows instead.
            getPreferenceScreen().removePreference(pref_tunnel_private_key);
            getPreferenceScreen().removePreference(pref_tunnel_passphrase);
            // Then either the password entry or the key picker is shown, according to the current
            // method.
            onAuthMethodChanged();

            // Registered only after every handle is assigned, so the callbacks can use them.
            sharedPreferences.registerOnSharedPreferenceChangeListener(this);
        }

        /**
         * Keeps one of the password entry and the key picker on screen, matching the stored
         * method. Any value other than the two cases changes nothing.
         */
        private void onAuthMethodChanged() {
            String _auth_method = sharedPreferences.getString("pref_tunnel_auth_method", "Password");

            switch (_auth_method) {
                case "Password":
                    getPreferenceScreen().removePreference(pref_tunnel_private_key_picker);
                    getPreferenceScreen().addPreference(pref_tunnel_password);
                    break;
                case "Public Key":
                    getPreferenceScreen().removePreference(pref_tunnel_password);
                    getPreferenceScreen().addPreference(pref_tunnel_private_key_picker);
                    break;
            }
        }

        /**
         * Host, port, username and auth method update their own summaries through
         * findPreference(key). A private key change updates the picker's summary instead, because
         * the key entry is off the screen. Other keys are ignored.
         */
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            Preference pref = findPreference(key);
            switch (key) {
                case "pref_tunnel_host":
                    pref.setSummary(sharedPreferences.getString(key, ""));
                    break;
                case "pref_tunnel_port":
                    pref.setSummary(sharedPreferences.getString(key, ""));
                    break;
                case "pref_tunnel_username":
                    pref.setSummary(sharedPreferences.getString(key, ""));
                    break;
                case "pref_tunnel_auth_method":
                    pref.setSummary(sharedPreferences.getString(key, ""));
                    onAuthMethodChanged();
                    break;
                case "pref_tunnel_private_key":
                    Uri uri = Uri.parse(sharedPreferences.getString(key, ""));
                    String path = uri.getPath();
                    Preference pickerPreference = findPreference("pref_tunnel_private_key_picker");
                    pickerPreference.setSummary(path);
                    break;
            }
        }

        /**
         * Set once the padding and divider have been cleared, so onResume styles the list only
         * once per fragment instance. If the view does not exist yet, the next resume tries again.
         */
        public boolean mListStyled;

        @Override
        public void onResume() {
            super.onResume();
            if (!mListStyled) {
                View view = getView();
                if (view != null) {
                    ListView listView = view.findViewById(android.R.id.list);
                    listView.setPadding(0, 0, 0, 0);
                    listView.setDivider(null);
                    mListStyled = true;
                }
            }
        }

        /**
         * Tries pickers in order and stops at the first that starts: the system document picker on
         * API 19 and later, then a PICK_FILE action, then ACTION_PICK with a file-explorer type,
         * and last a built-in list of files. The first three deliver their result to
         * onActivityResult under request code 1060.
         */
        private boolean importExistingKey() {
            Uri root = Uri.fromFile(Environment.getExternalStorageDirectory());
            String errorTitle = "Pick from /sdcard";

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                if (importExistingKeyKitKat()) {
                    return true;
                }
            }

            if (importExistingKeyOpenIntents(root, errorTitle)) {
                return true;
            } else if (importExistingKeyAndExplorer(root, errorTitle)) {
                return true;
            } else return pickFileSimple();

        }

        /**
         * Any document type can be picked. The returned content URI becomes the stored key value.
         */
        @TargetApi(19)
        public boolean importExistingKeyKitKat() {
            Intent i = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("*/*");

            try {
                startActivityForResult(i, 1060);
                return true;
            } catch (ActivityNotFoundException e) {
                return false;
            }
        }

        private boolean importExistingKeyOpenIntents(Uri root, String errorTitle) {
            Intent i = new Intent("org.openintents.action.PICK_FILE");
            i.setData(root);
            i.putExtra("org.openintents.extra.TITLE", errorTitle);
            i.putExtra("org.openintents.extra.BUTTON_TEXT", getString(android.R.string.ok));

            try {
                startActivityForResult(i, 1060);
                return true;
            } catch (ActivityNotFoundException e) {
                return false;
            }
        }

        private boolean importExistingKeyAndExplorer(Uri root, String errorTitle) {
            Intent i = new Intent(Intent.ACTION_PICK);
            i.setDataAndType(root, "vnd.android.cursor.dir/lysesoft.andexplorer.file");
            i.putExtra("explorer_title", errorTitle);

            try {
                startActivityForResult(i, 1060);
                return true;
            } catch (ActivityNotFoundException e) {
                return false;
            }
        }

        /**
         * The last fallback, and it always returns true. It offers only regular files directly in
         * the external storage root, sorted by name. The choice is stored as an absolute path,
         * which onSharedPreferenceChanged then shows in the picker summary.
         */
        private boolean pickFileSimple() {
            File sdcard = Environment.getExternalStorageDirectory();
            String state = Environment.getExternalStorageState();

            // Storage that is neither mounted nor mounted read-only gets an error box instead of a
            // list.
            if (!Environment.MEDIA_MOUNTED_READ_ONLY.equals(state) &&
                    !Environment.MEDIA_MOUNTED.equals(state)) {
                AlertDialog.Builder errorBox = new AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme);
                errorBox.setMessage("SD card is not inserted!");
                errorBox.setNegativeButton(android.R.string.cancel,
                        null);
                errorBox.create().show();
                return true;
            }
            List<String> names = new ArrayList<>();
            // listFiles returns null when the directory cannot be read, which leaves the list
            // empty.
            if (sdcard.listFiles() != null)
                for (File f : sdcard.listFiles())
                    if (!f.isDirectory()) names.add(f.getName());

            Collections.sort(names);

            final String[] items = names.toArray(new String[]{});
            AlertDialog.Builder picker = new AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme);
            picker.setTitle("Pick from /sdcard");
            picker.setItems(items, (dialog, item) -> {
                String name = items[item];
                sharedPreferences.edit().putString("pref_tunnel_private_key", new File(sdcard, name).getAbsolutePath()).apply();
            });
            picker.setNegativeButton(android.R.string.cancel, null);
            picker.create().show();
            return true;
        }

        /**
         * Handles results from the external pickers. Cancelled results and other request codes are
         * ignored.
         */
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            if (requestCode == 1060 && resultCode == Activity.RESULT_OK) {
                if (data == null) return;
                Uri uri = data.getData();
                try {
                    if (uri != null) {
                        sharedPreferences.edit().putString("pref_tunnel_private_key", uri.toString()).apply();
                    } else {
                        String value = data.getDataString();
                        if (value != null)
                            sharedPreferences.edit().putString("pref_tunnel_private_key", value).apply();
                    }
                } catch (IllegalArgumentException e) {
                    Log.e("STM", "Couldn't read from picked file", e);
                }
            }
        }
    }
}
