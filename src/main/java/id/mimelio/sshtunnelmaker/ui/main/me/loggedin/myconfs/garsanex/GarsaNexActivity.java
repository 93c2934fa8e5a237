/*
 * Lets the user create or edit one tunnel configuration stored as a document in the Firestore
 * collection stm_confs. The intent's action picks the mode: no action means ADD, and EDIT uses the
 * CONF_ID extra to find the document. In EDIT mode a snapshot listener fills the form from the
 * document's decoded file field. On save, the form is turned into JSON, written to a temp file,
 * encrypted by Crypton into a second file, Base64-encoded and stored with the name and an owner
 * reference. The listener is removed in onDestroy.
 */
package id.mimelio.sshtunnelmaker.ui.main.me.loggedin.myconfs.garsanex;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.basgeekball.awesomevalidation.AwesomeValidation;
import com.basgeekball.awesomevalidation.ValidationStyle;
import com.google.common.collect.Range;
import com.google.common.io.Files;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.gson.JsonObject;

import id.mimelio.sshtunnelmaker.R;
import id.mimelio.sshtunnelmaker.SSHTMConstants;
import id.mimelio.sshtunnelmaker.utils.Crypton;
import id.mimelio.sshtunnelmaker.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;
import javax.crypto.Cipher;

public class GarsaNexActivity extends AppCompatActivity implements SSHTMConstants {

    FirebaseAuth firebaseAuth;
    FirebaseUser firebaseUser;
    FirebaseFirestore db;
    /**
     * Set only in EDIT mode when a CONF_ID is present, which is why onDestroy checks it for null.
     */
    ListenerRegistration confRegistration;

    AwesomeValidation awesomeValidation;

    /**
     * saveConf's switch handles only the values "ADD" and "EDIT".
     */
    String ACTION, CONF_ID;

    // Components
    Toolbar toolbar;
    MenuItem menuItemSave;
    EditText txtName, txtHost, txtPort, txtUsername, txtPassword;
    Switch switchCompression;

    /**
     * In EDIT mode this holds the map decoded from the cloud file. Each snapshot replaces it, and
     * it becomes null when decoding fails.
     */
    Map<String, Object> stmConf;

    /**
     * Mirrors switchCompression through its change listener. configToJson reads this field, not
     * the switch.
     */
    boolean
            compression = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tunnel_conf);

        // A missing intent action falls back to ADD mode.
        ACTION = getIntent().getAction() != null ? getIntent().getAction() : "ADD";
        CONF_ID = getIntent().getStringExtra("CONF_ID");

        initWidgets();
        initToolbar();

        firebaseAuth = FirebaseAuth.getInstance();
        firebaseUser = firebaseAuth.getCurrentUser();

        db = FirebaseFirestore.getInstance();

        stmConf = new HashMap<>();

        // EDIT without a CONF_ID starts no listener, so the form stays empty.
        if (ACTION.equals("EDIT")) {
            if (CONF_ID != null) initStmConf();
        }

        // The snapshot callback sets the switch with setChecked, so this listener also copies a
        // loaded value into compression.
        switchCompression.setOnCheckedChangeListener((buttonView, isChecked) -> compression = isChecked);

        // Validation
        awesomeValidation = new AwesomeValidation(ValidationStyle.BASIC);
        // The lookahead rejects input that is empty or only whitespace. For example, "   " fails
        // and " a" passes.
        awesomeValidation.addValidation(txtName, "^(?!\\s*$).+", "this field is required");
        awesomeValidation.addValidation(txtHost, "^(?!\\s*$).+", "this field is required");
        // The port must parse to a number from 1 to 65535 inclusive, so 0 and 65536 both fail.
        awesomeValidation.addValidation(txtPort, Range.closed(1, 65535), "invalid port number (1-65535)");
        // The password field has no rule, so an empty password can be saved.
        awesomeValidation.addValidation(txtUsername, "^(?!\\s*$).+", "this field is required");

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (confRegistration != null) confRegistration.remove();
    }

    private void initWidgets() {

        toolbar = findViewById(R.id.toolbar);
        txtName = findViewById(R.id.txtName);
        txtHost = findViewById(R.id.txtHost);
        txtPort = findViewById(R.id.txtPort);
        txtUsername = findViewById(R.id.txtUsername);
        txtPassword = findViewById(R.id.txtPassword);
        switchCompression = findViewById(R.id.switchCompression);
    }

    private void initToolbar() {

        String title = ACTION.equals("EDIT") ? "Edit Tunnel Configuration" : "New Tunnel Configuration";

        toolbar.setTitle(title);
        toolbar.setNavigationIcon(R.drawable.ic_baseline_close_24);
        toolbar.setNavigationOnClickListener(v -> finish());

        toolbar.inflateMenu(R.menu.menu_editx);
        // Kept so that saveConf can disable and re-enable the save action.
        menuItemSave = toolbar.getMenu().findItem(R.id.action_save);
        toolbar.setOnMenuItemClickListener(item -> {

            int id = item.getItemId();

            if (id == R.id.action_save) {
                // Save runs only if all four rules pass; otherwise AwesomeValidation marks the
                // failing fields. Returning true consumes the click either way.
                if (awesomeValidation.validate()) saveConf();
                return true;
            }

            return false;
        });

    }

    private void initStmConf() {
        // This is a live listener, so the form is refilled whenever the stored document changes
        // while the screen is open. An error, a deleted document or a file that cannot be decoded
        // leaves the form as it is.
        confRegistration = db.collection("stm_confs").document(CONF_ID).addSnapshotListener((snapshot, e) -> {
            if (e != null || snapshot == null || !snapshot.exists()) return;

            // The name comes from the document field, not from the decoded file, and is set before
            // decoding. It is therefore refreshed even when the file cannot be decoded.
            txtName.setText(snapshot.get("name").toString());

            stmConf = Utils.decodeConfFromCloud(getBaseContext(), snapshot.get("file").toString());
            if (stmConf == null) return;

            txtHost.setText(stmConf.get("pref_tunnel_host").toString());
            txtPort.setText(stmConf.get("pref_tunnel_port").toString());
            txtUsername.setText(stmConf.get("pref_tunnel_username").toString());
            txtPassword.setText(stmConf.get("pref_tunnel_password").toString());
            // Boolean.valueOf gives true only for the text "true", ignoring case. Any other value
            // unchecks the switch.
            switchCompression.setChecked(Boolean.valueOf(stmConf.get("pref_tunnel_compression").toString()));
        });
    }

    private void saveConf() {
        // Disabled against repeated taps. It is re-enabled when the save fails.
        menuItemSave.setEnabled(false);

        // The entered name also names the local files. For example, "work" gives work.stm.tmp and
        // work.stm.tmp.x in the app's files directory.
        String fileName = txtName.getText().toString();
        String tmpFileName = fileName + ".stm.tmp";
        String encryptedName = fileName + ".stm.tmp.x";

        File tmpFile = new File(getFilesDir(), tmpFileName);
        File encryptedFile = new File(getFilesDir(), encryptedName);

        switch (ACTION){
            case "ADD":
                try {
                    // Generate Config
                    FileOutputStream fos = new FileOutputStream(tmpFile);
                    // getBytes uses the platform's default charset.
                    fos.write(configToJson().toString().getBytes());
                    fos.close();

                    // The plaintext temp file is encrypted into encryptedFile and deleted right
                    // after.
                    Crypton.sshConfigProcessor(Cipher.ENCRYPT_MODE, tmpFile, encryptedFile);
                    getBaseContext().deleteFile(tmpFileName);

                    // The Base64 text of the encrypted bytes is what gets stored as the document's
                    // file field.
                    byte[] encodedFile = android.util.Base64.encode(Files.toByteArray(encryptedFile), android.util.Base64.DEFAULT);

                    // Save the Conf
                    Map<String, Object> stmConf = new HashMap<>();
                    stmConf.put("name", fileName);
                    // The owner is stored as a DocumentReference to stm_users/<current uid>, not
                    // as a plain string.
                    stmConf.put("user", db.collection("stm_users").document(firebaseUser.getUid()));
                    stmConf.put("file", new String(encodedFile));

                    // Delete the encrypted file before saving
                    getBaseContext().deleteFile(encryptedName);

                    // add creates a document with a generated id. On success a toast is shown and
                    // the screen closes.
                    db.collection("stm_confs").add(stmConf)
                            .addOnSuccessListener(documentReference -> {
                                Toast.makeText(getBaseContext(), "Configuration saved successfully!", Toast.LENGTH_LONG).show();
                                finish();
                            }).addOnFailureListener(e -> {
                        Toast.makeText(getBaseContext(), "Failed to save Configuration!", Toast.LENGTH_LONG).show();
                        menuItemSave.setEnabled(true);
                    });

                } catch (Exception e) {
                    // Any exception above ends here. Deleting the plaintext temp file covers a
                    // throw that happened before the file was deleted.
                    tmpFile.delete();
                    Toast.makeText(getBaseContext(), "Failed to save Configuration!", Toast.LENGTH_LONG).show();
                    menuItemSave.setEnabled(true);
                }
                break;
            case "EDIT":
                try {
                    // Generate Config
                    FileOutputStream fos = new FileOutputStream(tmpFile);
                    fos.write(configToJson().toString().getBytes());
                    fos.close();

                    Crypton.sshConfigProcessor(Cipher.ENCRYPT_MODE, tmpFile, encryptedFile);
                    getBaseContext().deleteFile(tmpFileName);

                    byte[] encodedFile = android.util.Base64.encode(Files.toByteArray(encryptedFile), android.util.Base64.DEFAULT);

                    // Update the Conf
                    Map<String, Object> stmConf = new HashMap<>();
                    stmConf.put("name", fileName);
                    stmConf.put("user", db.collection("stm_users").document(firebaseUser.getUid()));
                    stmConf.put("file", new String(encodedFile));

                    // Delete the encrypted file before saving
                    getBaseContext().deleteFile(encryptedName);

                    // update rewrites only name, user and file on the existing document, so other
                    // fields such as shared_with are kept.
                    db.collection("stm_confs").document(CONF_ID).update(stmConf)
                            .addOnSuccessListener(aVoid -> {
                                Toast.makeText(getBaseContext(), "Configuration saved successfully!", Toast.LENGTH_LONG).show();
                                finish();
                            })
                            .addOnFailureListener(e -> {
                                Toast.makeText(getBaseContext(), "Failed to save Configuration!", Toast.LENGTH_LONG).show();
                                menuItemSave.setEnabled(true);
                            });

                } catch (Exception e) {
                    tmpFile.delete();
                    Toast.makeText(getBaseContext(), "Failed to save Configuration!", Toast.LENGTH_LONG).show();
                    menuItemSave.setEnabled(true);
                }
                break;
        }
    }

    /**
     * Builds the version 1 payload. The port is kept as text, for example "22". The password is
     * encrypted on its own by sshPassProcessor before the whole file is encrypted again in
     * saveConf.
     */
    private JsonObject configToJson() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("version", 1);
        jsonObject.addProperty("host_text", txtHost.getText().toString());
        jsonObject.addProperty("port_text", txtPort.getText().toString());
        jsonObject.addProperty("username_text", txtUsername.getText().toString());
        jsonObject.addProperty("password_text", Crypton.sshPassProcessor(Cipher.ENCRYPT_MODE, txtPassword.getText().toString()));
        jsonObject.addProperty("compression_switch", compression);
        return jsonObject;
    }

}
