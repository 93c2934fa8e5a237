/*
 * Hosts the SSH tunnel settings screen and its import, export and reset menu actions. onCreate
 * reads pref_tunnel_conf_source to show either an editable local preference fragment or a fixed
 * fragment for a configuration loaded from the account. Export turns the stored host, port,
 * username, encrypted password and compression flag into a JSON object, writes it to a temporary
 * file in app storage, and encrypts it with Crypton into either a .stm file under STM/Configs or a
 * Base64 string uploaded to the Firestore collection stm_confs. For signed-in users, a snapshot
 * listener keeps stmfConfs in step with that collection, and the account import dialog reads from
 * it. Storage actions that need permission finish in onRequestPermissionsResult under request
 * codes 1040 and 1050. The nested fragments share the static sharedPreferences field.
 */
package id.mimelio.sshtunnelmaker.ui.main.home.sshtunnel.sshsettings;

import android.Manifest;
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
import java.util.Objects;

import javax.crypto.Cipher;

/**
 * Activity that picks which settings fragment fills the content area and drives every
 * configuration transfer through the options menu.
 */
public class SSHSettingsActivity extends AppCompatPreferenceActivity implements SSHTMConstants {

    /**
     * Static so the nested static fragments can read it; it is assigned at the start of onCreate,
     * before super.onCreate restores a saved fragment and before any fragment is committed, so the
     * fragments' onCreate always finds it set.
     */
    private static SharedPreferences sharedPreferences;

    /**
     * db is assigned only in initSTMFConfs, so it stays null when nobody is signed in.
     * firebaseUser is read once in onCreate and is not refreshed later.
     */
    FirebaseFirestore db;
    FirebaseAuth firebaseAuth;
    FirebaseUser firebaseUser;

    /**
     * One map per cloud document, with keys id, name and file, rebuilt on each snapshot. It is
     * null for signed-out users. Its order matches the rows of the account import dialog, and its
     * size enforces the export cap of 10.
     */
    List<Map<String, Object>> stmfConfs;
    /**
     * Scratch map that the snapshot loop reuses. A new instance is created per document, so the
     * entries already in stmfConfs are never overwritten.
     */
    Map<String, Object> stmfConf;
    /**
     * Kept so onDestroy can detach the Firestore listener.
     */
    ListenerRegistration stmfConfsRegistration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        super.onCreate(savedInstanceState);
        setupActionBar();

        // Defaults to local. A stored value other than cloud or local commits no fragment, which
        // leaves the content area empty.
        switch (sharedPreferences.getString("pref_tunnel_conf_source", "local")) {
            case "cloud":
                getFragmentManager().beginTransaction()
                        .replace(android.R.id.content, new PrefConfLoadedFromMyAccFragment())
                        .commit();
                break;
            case "local":
                getFragmentManager().beginTransaction()
                        .replace(android.R.id.content, new PrefTunnelFragment())
                        .commit();
                break;
        }

        firebaseAuth = FirebaseAuth.getInstance();
        firebaseUser = firebaseAuth.getCurrentUser();

        // stmfConfs stays null unless this runs. The import and export paths that read it are
        // reachable only through the signed-in branches of onOptionsItemSelected.
        if (firebaseUser != null) {
            initSTMFConfs();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The registration is null when no user was signed in at creation, so removal is guarded.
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
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();

        // The Up arrow is sent as a full down/up back-key pair, so it behaves exactly like the
        // hardware back button.
        if (id == android.R.id.home) {
            dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            return true;
        }

        if (id == R.id.action_import) {
            // A signed-out user goes straight to local import. A signed-in user picks from a list
            // where index 0 means local storage and index 1 means the account.
            if (firebaseUser == null) {
                importConfigFromLocal();
            } else {
                CharSequence[] options = {"Local Storage", "My Account"};

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                alertDialogBuilder.setTitle("Import From");
                alertDialogBuilder.setItems(options, (dialog, which) -> {
                    switch (which) {
                        case 0:
                            importConfigFromLocal();
                            break;
                        case 1:
                            importConfFromMyAcc();
                            break;
                    }
                });

                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            }
            return true;
        }

        if (id == R.id.action_export) {
            // The exported JSON carries only the password fields and no key reference, so export
            // is refused for Public Key authentication. The method returns false after showing the
            // toast.
            String authMethod = sharedPreferences.getString("pref_tunnel_auth_method", "Password");
            if (Objects.equals(authMethod, "Public Key")) {
                Toast.makeText(getBaseContext(), "Sorry, you cannot export the configuration with a key!", Toast.LENGTH_LONG).show();
                return false;
            }

            // A configuration loaded from the account cannot be exported again.
            String source = sharedPreferences.getString("pref_tunnel_conf_source", "local");
            if (Objects.equals(source, "cloud")) {
                Toast.makeText(getBaseContext(), "Sorry, you cannot export this configuration!", Toast.LENGTH_LONG).show();
                return false;
            }

            if (firebaseUser == null) {
                exportConfigToLocal();
            } else {
                CharSequence[] options = {"Local Storage", "My Account"};

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                alertDialogBuilder.setTitle("Export To");
                alertDialogBuilder.setItems(options, (dialog, which) -> {
                    switch (which) {
                        case 0:
                            exportConfigToLocal();
                            break;
                        case 1:
                            // The cap is checked against the listener's latest snapshot. For
                            // example, with 10 documents listed, an upload is refused even if the
                            // server count has since dropped.
                            if (stmfConfs.size() >= 10) {
                                Toast.makeText(getBaseContext(),
                                        "Sorry, you have reached the maximum number of configuration in your account (" + String.valueOf(10) + ")!",
                                        Toast.LENGTH_LONG).show();
                            } else {
                                exportConfigToMyAccount();
                            }
                            break;
                    }
                });

                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            }
            return true;
        }

        if (id == R.id.action_reset_conf) {
            resetConfig();
            return true;
        }

        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Queries stm_confs for documents whose user field is a reference to stm_users/<uid>. Each
     * snapshot replaces the whole list. On error the listener logs a warning and keeps the
     * previous list.
     */
    private void initSTMFConfs() {
        db = FirebaseFirestore.getInstance();
        stmfConfs = new ArrayList<Map<String, Object>>();

        // The listener stays attached until onDestroy and refreshes stmfConfs whenever this
        // user's documents change.
        stmfConfsRegistration = db.collection("stm_confs")
                .whereEqualTo("user", db.collection("stm_users").document(firebaseUser.getUid()))
                .addSnapshotListener((value, e) -> {
                    if (e != null) {
                        Log.w("STM", "Listen failed.", e);
                        return;
                    }

                    // Clearing first makes each snapshot a full replacement, so repeated callbacks
                    // never add the same document twice.
                    stmfConfs.clear();
                    for (QueryDocumentSnapshot doc : value) {
                        stmfConf = new HashMap<>();
                        stmfConf.put("id", doc.getId());
                        stmfConf.put("name", doc.getString("name"));
                        stmfConf.put("file", doc.getString("file"));

                        stmfConfs.add(stmfConf);
                    }
                });
    }

    /**
     * If permission is granted, the chooser opens at once. If the system says a rationale should
     * be shown, only a toast appears and no request is made. Otherwise the request is sent with
     * code 1040, and onRequestPermissionsResult resumes the flow.
     */
    private void importConfigFromLocal() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                Toast.makeText(getBaseContext(), "Sorry, we need the Storage Permission to do that!", Toast.LENGTH_LONG).show();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1040);
            }
        } else {
            onGrantedImportConfigFromLocal();
        }
    }

    private void onGrantedImportConfigFromLocal() {
        // Creates STM/Configs under the external storage root so the chooser has a starting
        // directory. The result of mkdirs is ignored.
        File appConfigDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/STM/Configs");
        if (!appConfigDir.exists()) appConfigDir.mkdirs();

        ChooserDialog chooserDialog = new ChooserDialog();
        chooserDialog.with(this);
        // Limits the chooser to files with the stm suffix.
        chooserDialog.withFilter(false, false, "stm");
        chooserDialog.withStartFile(appConfigDir.getAbsolutePath());
        chooserDialog.withChosenListener((path, pathFile) -> {
            // Only after a successful restore does the editable local fragment replace the current
            // one, so it binds to the restored values. The source is then marked local. If the
            // restore fails, the screen and the source are left unchanged.
            if (Utils.restoreConfig(getBaseContext(), pathFile)) {
                getFragmentManager().beginTransaction()
                        .replace(android.R.id.content, new PrefTunnelFragment())
                        .commit();

                sharedPreferences
                        .edit()
                        .putString("pref_tunnel_conf_source", "local")
                        .apply();
            }
        });
        chooserDialog.build();
        chooserDialog.show();
    }

    private void importConfFromMyAcc() {
        // The adapter and the click handler share stmfConfs, so the clicked row index selects the
        // same document whose id is passed to Utils.loadConfigFromCloud.
        final MyConfListAdapter configListAdapter = new MyConfListAdapter(this, stmfConfs);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle("Select Configuration Name");
        alertDialogBuilder.setAdapter(configListAdapter, (dialog, which) -> {
            Utils.loadConfigFromCloud(getBaseContext(), stmfConfs.get(which).get("id").toString(), true);
            dialog.dismiss();
            // After the load call, the fixed cloud fragment replaces the editable one.
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new PrefConfLoadedFromMyAccFragment())
                    .commit();
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Same permission handling as importConfigFromLocal, but with request code 1050, which routes
     * back to the export continuation.
     */
    private void exportConfigToLocal() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                Toast.makeText(getBaseContext(), "Sorry, we need the Storage Permission to do that!", Toast.LENGTH_LONG).show();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1050);
            }
        } else {
            onGrantedExportConfigToLocal();
        }
    }

    /**
     * The dialog cannot be dismissed by tapping outside it, so only Save or Cancel closes it. Save
     * passes the raw text as the base file name.
     */
    private void onGrantedExportConfigToLocal() {
        LayoutInflater li = LayoutInflater.from(SSHSettingsActivity.this);
        View promptsView = li.inflate(R.layout.user_input_dialog_box, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SSHSettingsActivity.this);
        alertDialogBuilder.setView(promptsView);
        final EditText userInput = promptsView.findViewById(R.id.userInputDialog);
        TextView title = promptsView.findViewById(R.id.dialogTitle);
        title.setText("Config Name");

        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setPositiveButton("Save", (dialog, id) -> writeToStorage(userInput.getText().toString()));
        alertDialogBuilder.setNegativeButton("Cancel", (dialog, id) -> dialog.cancel());

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Example: the name home gives the temporary file home.stm.tmp in app storage and the final
     * file home.stm in STM/Configs. The plain JSON goes only to the temporary file, and Crypton
     * writes the encrypted copy to the final one. An empty name gives a file named .stm.
     */
    private void writeToStorage(String filename) {
        FileOutputStream outputStream;
        // The temporary name is built before the suffix is added, so it becomes home.stm.tmp and
        // not home.stm.stm.tmp.
        String filenameTmp = filename + ".stm.tmp";

        filename += ".stm";

        File appConfigDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/STM/Configs");

        try {
            if (!appConfigDir.exists()) appConfigDir.mkdirs();

            // The temporary file is created in getFilesDir, so deleteFile, which resolves names in
            // that same directory, can remove it on both success and failure.
            File fileTmp = new File(SSHSettingsActivity.this.getFilesDir(), filenameTmp);
            outputStream = new FileOutputStream(fileTmp);

            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("version", 1);
            jsonObject.addProperty("host_text", sharedPreferences.getString("pref_tunnel_host", ""));
            jsonObject.addProperty("port_text", sharedPreferences.getString("pref_tunnel_port", ""));
            jsonObject.addProperty("username_text", sharedPreferences.getString("pref_tunnel_username", ""));
            // The password is encrypted on its own before the whole file is encrypted again by
            // sshConfigProcessor.
            jsonObject.addProperty("password_text", Crypton.sshPassProcessor(Cipher.ENCRYPT_MODE, sharedPreferences.getString("pref_tunnel_password", "")));
            jsonObject.addProperty("compression_switch", sharedPreferences.getBoolean("pref_tunnel_compression", false));

            outputStream.write(jsonObject.toString().getBytes());
            outputStream.close();

            File file = new File(appConfigDir, filename);

            Crypton.sshConfigProcessor(Cipher.ENCRYPT_MODE, fileTmp, file);

            Toast.makeText(getBaseContext(), "File saved successfully!\n" + file.getAbsolutePath(), Toast.LENGTH_LONG).show();
            getBaseContext().deleteFile(filenameTmp);
        } catch (Exception e) {
            Toast.makeText(getBaseContext(), "Failed to save file!", Toast.LENGTH_LONG).show();
            getBaseContext().deleteFile(filenameTmp);
        }
    }

    private void exportConfigToMyAccount() {
        LayoutInflater li = LayoutInflater.from(SSHSettingsActivity.this);
        View promptsView = li.inflate(R.layout.user_input_dialog_box, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SSHSettingsActivity.this);
        alertDialogBuilder.setView(promptsView);
        final EditText userInput = promptsView.findViewById(R.id.userInputDialog);
        TextView title = promptsView.findViewById(R.id.dialogTitle);
        title.setText("Config Name");

        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setPositiveButton("Save", (dialog, id) -> saveConfToMyAcc(userInput.getText().toString()));
        alertDialogBuilder.setNegativeButton("Cancel", (dialog, id) -> dialog.cancel());

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Builds the same JSON as writeToStorage and encrypts it from name.stm.tmp into
     * name.stm.tmp.x, both in app storage. The plain temporary file is deleted right after
     * encryption. The encrypted bytes are held in memory, Base64-encoded and stored in a new
     * stm_confs document with the raw name and a reference to this user. The snapshot listener
     * then adds that document to stmfConfs.
     */
    private void saveConfToMyAcc(String filename) {
        FileOutputStream outputStream;
        String filenameTmp = filename + ".stm.tmp";
        String filenameTmpX = filenameTmp + ".x";

        File fileTmp = new File(SSHSettingsActivity.this.getFilesDir(), filenameTmp);
        File fileTmpX = new File(SSHSettingsActivity.this.getFilesDir(), filenameTmpX);

        try {
            outputStream = new FileOutputStream(fileTmp);
            JsonObject jsonObject = new JsonObject();

            jsonObject.addProperty("version", 1);
            jsonObject.addProperty("host_text", sharedPreferences.getString("pref_tunnel_host", ""));
            jsonObject.addProperty("port_text", sharedPreferences.getString("pref_tunnel_port", ""));
            jsonObject.addProperty("username_text", sharedPreferences.getString("pref_tunnel_username", ""));
            jsonObject.addProperty("password_text", Crypton.sshPassProcessor(Cipher.ENCRYPT_MODE, sharedPreferences.getString("pref_tunnel_password", "")));
            jsonObject.addProperty("compression_switch", sharedPreferences.getBoolean("pref_tunnel_compression", false));

            outputStream.write(jsonObject.toString().getBytes());
            outputStream.close();

            Crypton.sshConfigProcessor(Cipher.ENCRYPT_MODE, fileTmp, fileTmpX);

            // Removes the plain JSON copy as soon as the encrypted one exists.
            getBaseContext().deleteFile(filenameTmp);

            // Create a new config
            byte[] byteArray = Files.toByteArray(fileTmpX);
            // Base64.DEFAULT wraps output into lines and ends it with a newline, so the stored
            // string contains line breaks.
            byteArray = Base64.encode(byteArray, Base64.DEFAULT);

            Map<String, Object> stmfConf = new HashMap<>();
            stmfConf.put("name", filename);
            stmfConf.put("user", db.collection("stm_users").document(firebaseUser.getUid()));
            stmfConf.put("file", new String(byteArray));

            // The .x file can be deleted before the upload because its bytes are already in the
            // map.
            getBaseContext().deleteFile(filenameTmpX);

            // The upload runs asynchronously. Its toasts come from these listeners, while the
            // catch block covers only the local file steps above.
            db.collection("stm_confs")
                    .add(stmfConf)
                    .addOnSuccessListener(documentReference -> {
                        Toast.makeText(getBaseContext(), "Configuration saved successfully!", Toast.LENGTH_LONG).show();
                    })
                    .addOnFailureListener(e -> {
                        Toast.makeText(getBaseContext(), "Failed to save Configuration!", Toast.LENGTH_LONG).show();
                    });
        } catch (Exception e) {
            Toast.makeText(getBaseContext(), "Failed to save Configuration!", Toast.LENGTH_LONG).show();
            getBaseContext().deleteFile(filenameTmp);
        }
    }

    /**
     * After confirmation, Utils.resetConfig runs and a new local fragment replaces the current
     * one, so it rebinds its summaries to the reset values.
     */
    private void resetConfig() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.setTitle("Reset Configuration");
        alert.setMessage("Are you sure you want to reset configuration?");

        alert.setPositiveButton(android.R.string.yes, (dialog, which) -> {
            Utils.resetConfig(getBaseContext());

            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new PrefTunnelFragment())
                    .commit();
        });

        alert.setNegativeButton(android.R.string.no, (dialog, which) -> dialog.cancel());

        alert.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // An empty grantResults array, as when a request is interrupted, is treated as a denial.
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
     * Editable local tunnel settings screen. It binds stored values to row summaries, shows either
     * the password row or the key picker row depending on the authentication method, and listens
     * for changes to shared preferences to keep summaries and visible rows current.
     */
    public static class PrefTunnelFragment extends PreferenceFragment
            implements SharedPreferences.OnSharedPreferenceChangeListener {

        /**
         * Static references that are reassigned on each onCreate, so they always point at the rows
         * of the most recently created fragment.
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

        /**
         * Ensures the list styling in onResume is applied once per fragment instance.
         */
        public boolean mListStyled;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_tunnel);

            pref_tunnel_host = findPreference("pref_tunnel_host");
            pref_tunnel_port = findPreference("pref_tunnel_port");
            pref_tunnel_username = findPreference("pref_tunnel_username");
            pref_tunnel_auth_method = findPreference("pref_tunnel_auth_method");
            pref_tunnel_password = findPreference("pref_tunnel_password");
            pref_tunnel_private_key_picker = findPreference("pref_tunnel_private_key_picker");
            pref_tunnel_private_key = findPreference("pref_tunnel_private_key");
            pref_tunnel_passphrase = findPreference("pref_tunnel_passphrase");
            pref_tunnel_compression = findPreference("pref_tunnel_compression");

            // Summaries show the stored values at creation, and onSharedPreferenceChanged keeps
            // them current afterwards.
            pref_tunnel_host.setSummary(sharedPreferences.getString("pref_tunnel_host", ""));
            pref_tunnel_port.setSummary(sharedPreferences.getString("pref_tunnel_port", ""));
            pref_tunnel_username.setSummary(sharedPreferences.getString("pref_tunnel_username", ""));
            pref_tunnel_auth_method.setSummary(sharedPreferences.getString("pref_tunnel_auth_method", "Password"));

            // The stored key may be a content URI string or an absolute file path, so only the
            // path part is shown. For example, /sdcard/id_rsa shows as itself.
            Uri pickedUri = Uri.parse(sharedPreferences.getString("pref_tunnel_private_key", ""));
            pref_tunnel_private_key_picker.setSummary(pickedUri.getPath());

            pref_tunnel_private_key_picker.setOnPreferenceClickListener(preference -> {
                importExistingKey();
                return true;
            });

            // The raw key row and the passphrase row are always removed. The key is chosen through
            // the picker row, and the passphrase is not shown on this screen.
            getPreferenceScreen().removePreference(pref_tunnel_private_key);
            getPreferenceScreen().removePreference(pref_tunnel_passphrase);

            onAuthMethodChanged();

            sharedPreferences.registerOnSharedPreferenceChangeListener(this);
        }

        /**
         * Called at creation and on every change of the method. A value other than Password or
         * Public Key leaves the visible rows as they are.
         */
        private void onAuthMethodChanged() {
            switch (sharedPreferences.getString("pref_tunnel_auth_method", "Password")) {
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

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // connectionPref is dereferenced only for keys whose rows stay on the screen. The
            // private key row was removed in onCreate, so that case updates the picker row's
            // summary instead.
            Preference connectionPref = findPreference(key);

            switch (key) {
                case "pref_tunnel_host":
                case "pref_tunnel_port":
                case "pref_tunnel_username":
                    connectionPref.setSummary(sharedPreferences.getString(key, ""));
                    break;
                case "pref_tunnel_auth_method":
                    connectionPref.setSummary(sharedPreferences.getString(key, ""));
                    onAuthMethodChanged();
                    break;
                case "pref_tunnel_private_key":
                    Uri pickedUri = Uri.parse(sharedPreferences.getString(key, ""));
                    findPreference("pref_tunnel_private_key_picker").setSummary(pickedUri.getPath());
                    break;
            }
        }

        @Override
        public void onResume() {
            super.onResume();
            // getView returns null before the view exists. In that case the flag stays false and
            // styling is retried on the next resume.
            if (!mListStyled) {
                View rootView = getView();
                if (rootView != null) {
                    ListView listView = rootView.findViewById(android.R.id.list);
                    listView.setPadding(0, 0, 0, 0);
                    listView.setDivider(null);
                    mListStyled = true;
                }
            }
        }

        /**
         * Tries pickers in turn until one starts: the document picker on KitKat and later, then
         * two external file manager pick actions, then the built-in list. The first three deliver
         * their result to onActivityResult under code 1060. pickFileSimple always returns true, so
         * the chain never ends without showing something.
         */
        private boolean importExistingKey() {
            Uri openPrivateKey = Uri.fromFile(Environment.getExternalStorageDirectory());

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                if (importExistingKeyKitKat()) {
                    return true;
                }

            }

            return importExistingKeyOpenIntents(openPrivateKey, "Pick from /sdcard")
                    || importExistingKeyAndExplorer(openPrivateKey, "Pick from /sdcard")
                    || pickFileSimple();
        }

        /**
         * Accepts any MIME type limited to openable documents. A missing handler returns false so
         * the next picker in the chain is tried.
         */
        public boolean importExistingKeyKitKat() {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("*/*");
            try {
                startActivityForResult(intent, 1060);
                return true;
            } catch (ActivityNotFoundException e) {
                return false;
            }
        }

        /**
         * The data URI is the external storage root, used as the starting location, and the extras
         * set the title and button label for the file manager that handles this action.
         */
        private boolean importExistingKeyOpenIntents(Uri importKeyUri, String title) {
            Intent intent_open = new Intent("org.openintents.action.PICK_FILE");
            intent_open.setData(importKeyUri);
            intent_open.putExtra("org.openintents.extra.TITLE", title);
            intent_open.putExtra("org.openintents.extra.BUTTON_TEXT", getString(android.R.string.ok));
            try {
                startActivityForResult(intent_open, 1060);
                return true;
            } catch (ActivityNotFoundException e) {
                return false;
            }
        }

        /**
         * Uses a directory-style MIME type as the starting location for a file explorer that
         * handles ACTION_PICK. A missing handler returns false.
         */
        private boolean importExistingKeyAndExplorer(Uri importKeyUri, String title) {
            Intent intent_andex = new Intent(Intent.ACTION_PICK);
            intent_andex.setDataAndType(importKeyUri, "vnd.android.cursor.dir/lysesoft.andexplorer.file");
            intent_andex.putExtra("explorer_title", title);
            try {
                startActivityForResult(intent_andex, 1060);
                return true;
            } catch (ActivityNotFoundException e) {
                return false;
            }
        }

        // Fallback picker that lists the files in the root of external storage
        private boolean pickFileSimple() {
            File sdcard = Environment.getExternalStorageDirectory();
            String state = Environment.getExternalStorageState();
            // Both mounted and mounted read-only states are accepted. Any other state shows a
            // message and returns true, which ends the fallback chain.
            if (!Environment.MEDIA_MOUNTED_READ_ONLY.equals(state) && !Environment.MEDIA_MOUNTED.equals(state)) {
                AlertDialog.Builder ab = new AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme);
                ab.setMessage("SD card is not inserted!");
                ab.setNegativeButton(android.R.string.cancel, null);
                ab.create().show();
                return true;
            }

            // Only plain files in the storage root are listed, sorted by name. The items array is
            // captured by the click handler, so which indexes it directly.
            final List<String> files = new ArrayList<String>();
            File[] filelist = sdcard.listFiles();

            if (filelist != null) {
                for (File f : sdcard.listFiles()) {
                    if (!f.isDirectory())
                        files.add(f.getName());
                }
            }
            Collections.sort(files);
            final String[] items = files.toArray(new String[]{});

            AlertDialog.Builder ab = new AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme);

            ab.setTitle("Pick from /sdcard");

            ab.setItems(items, (dialog, which) -> {
                String filename = items[which];
                File result = new File(sdcard, filename);
                // Stores the absolute path. This triggers onSharedPreferenceChanged, which
                // refreshes the picker row's summary.
                sharedPreferences.edit().putString("pref_tunnel_private_key", result.getAbsolutePath()).apply();
            });

            ab.setNegativeButton(android.R.string.cancel, null);

            ab.create().show();

            return true;
        }

        // Callback that receives the result of a file open action.
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);

            // Cancelled or empty results are ignored.
            if (requestCode != 1060 || resultCode != Activity.RESULT_OK || data == null)
                return;

            // A returned URI is stored in its string form, such as a content URI. If there is
            // none, the raw data string is used. Either way, the change listener updates the
            // summary.
            Uri uri = data.getData();
            try {
                if (uri != null) {
                    sharedPreferences.edit().putString("pref_tunnel_private_key", uri.toString()).apply();
                } else {
                    String path = data.getDataString();
                    if (path != null)
                        sharedPreferences.edit().putString("pref_tunnel_private_key", path).apply();
                }
            } catch (IllegalArgumentException e) {
                Log.e("STM", "Couldn't read from picked file", e);
            }

        }
    }

    /**
     * Read-only screen shown for a configuration loaded from the account. It only inflates its
     * resource and binds no values or listeners.
     */
    public static class PrefConfLoadedFromMyAccFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_conf_loaded_from_cloud);
        }
    }
}
