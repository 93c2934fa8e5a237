/*
 * Form screen that creates or edits a tunnel configuration kept in the Firestore collection
 * stm_confs. onCreate reads the intent action, which defaults to "ADD", and an optional CONF_ID.
 * For "EDIT" with an id, a snapshot listener fills the fields from the stored document. Tapping
 * Save runs the validators and then saveConf. saveConf serialises the fields with configToJson,
 * encrypts them through two temporary files in the app's files directory, Base64-encodes the
 * result, and then adds a new document or updates the existing one.
 */
package id.mimelio.sshtunnelmaker.activities;

import android.os.Bundle;
import android.util.Base64;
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

    /**
     * Kept in step with switchCompression by its change listener, which also fires when the
     * snapshot listener flips the switch. configToJson writes this value, so an untouched switch
     * saves false.
     */
    boolean compression = false;
    /**
     * The intent action, or "ADD" when there is none. saveConf acts only on "ADD" and "EDIT".
     */
    String ACTION;
    String CONF_ID;

    FirebaseAuth firebaseAuth;
    FirebaseUser firebaseUser;
    FirebaseFirestore db;
    ListenerRegistration confRegistration;

    Toolbar toolbar;
    EditText txtName,txtHost,txtPort,txtUsername,txtPassword;
    Switch switchCompression;

    AwesomeValidation awesomeValidation;

    /**
     * Replaced by the decoded map on each snapshot, and read through its pref_tunnel_* keys.
     * Saving builds its data from the fields, not from this map.
     */
    Map<String, Object> stmConf;
    MenuItem menuItemSave;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tunnel_conf);

        ACTION = getIntent().getAction() != null ? getIntent().getAction() : "ADD";
        CONF_ID = getIntent().getStringExtra("CONF_ID");

        initWidgets();
        initToolbar();

        firebaseAuth = FirebaseAuth.getInstance();
        firebaseUser = firebaseAuth.getCurrentUser();
        db = FirebaseFirestore.getInstance();

        stmConf = new HashMap<String, Object>();

        // The listener is attached only when the screen edits and a document id was passed.
        if(ACTION.equals("EDIT") && CONF_ID!=null){
            initStmConf();
        }

        switchCompression.setOnCheckedChangeListener((compoundButton, isChecked) -> compression = isChecked);

        awesomeValidation = new AwesomeValidation(ValidationStyle.BASIC);
        // The validators run only when Save is tapped. The pattern rejects empty or
        // whitespace-only text, so "   " fails and " a" passes.
        awesomeValidation.addValidation(txtName, "^(?!\\s*$).+", "this field is required");
        awesomeValidation.addValidation(txtHost, "^(?!\\s*$).+", "this field is required");
        // The port text must fall in the closed range 1 to 65535, so 0 and 65536 are both
        // rejected.
        awesomeValidation.addValidation(txtPort, Range.closed(1,65535), "invalid port number (1-65535)");
        awesomeValidation.addValidation(txtUsername, "^(?!\\s*$).+", "this field is required");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops snapshot callbacks from writing into the views after the screen is gone. The
        // registration is null when no listener was attached.
        if (confRegistration != null) confRegistration.remove();
    }

    private void initWidgets(){

        toolbar = findViewById(R.id.toolbar);

        txtName = findViewById(R.id.txtName);
        txtHost = findViewById(R.id.txtHost);
        txtPort = findViewById(R.id.txtPort);
        txtUsername = findViewById(R.id.txtUsername);
        txtPassword = findViewById(R.id.txtPassword);

        switchCompression = findViewById(R.id.switchCompression);
    }

    private void initToolbar(){

        String title = ACTION.equals("EDIT") ? "Edit Tunnel Configuration" : "New Tunnel Configuration";

        toolbar.setTitle(title);
        toolbar.setNavigationIcon(R.drawable.ic_baseline_close_24);
        toolbar.setNavigationOnClickListener(view -> finish());

        toolbar.inflateMenu(R.menu.menu_editx);
        menuItemSave = toolbar.getMenu().findItem(R.id.action_save);
        // action_save is consumed even when validation fails, so the toolbar does not pass the
        // click on.
        toolbar.setOnMenuItemClickListener(item -> {
            switch (item.getItemId()){
                case R.id.action_save:
                    if(awesomeValidation.validate()){
                        saveConf();
                    }
                    return true;
            }
            return false;
        });
    }

    /**
     * The listener stays attached until the screen is destroyed, so every change to the document
     * refills the form fields. An error, a deleted document or a file that cannot be decoded leaves
     * them as they are.
     */
    private void initStmConf(){
        confRegistration = db.collection("stm_confs").document(CONF_ID)
                .addSnapshotListener((snapshot, e) -> {
                    if (e != null || snapshot == null || !snapshot.exists()) return;
                    // The name comes from the document itself, while the connection fields come
                    // from its encoded "file" string.
                    txtName.setText(snapshot.get("name").toString());

                    // A null decode result stops here, after the name has already been filled, so
                    // the other fields keep their previous text.
                    stmConf = Utils.decodeConfFromCloud(getBaseContext(), snapshot.get("file").toString());
                    if (stmConf == null) return;

                    txtHost.setText(stmConf.get("pref_tunnel_host").toString());
                    txtPort.setText(stmConf.get("pref_tunnel_port").toString());
                    txtUsername.setText(stmConf.get("pref_tunnel_username").toString());
                    txtPassword.setText(stmConf.get("pref_tunnel_password").toString());
                    // The value is parsed with Boolean.valueOf, so only the text "true" in any
                    // letter case checks the switch.
                    switchCompression.setChecked(Boolean.valueOf(stmConf.get("pref_tunnel_compression").toString()));
                });
    }

    /**
     * Save is disabled here so a second tap cannot upload twice. A failed save turns it back on,
     * and success closes the screen.
     */
    private void saveConf() {
        menuItemSave.setEnabled(false);
        // The entered name is both the stored name and the base of both temp file names. For
        // example, "work" gives work.stm.tmp and work.stm.tmp.x.
        String confID = txtName.getText().toString();
        String confRID = confID+".stm.tmp";
        String confXID = confID+".stm.tmp.x";

        File confRFile = new File(getFilesDir(), confRID);
        File confXFile = new File(getFilesDir(), confXID);

        // Both branches build the same payload and differ only in the Firestore call: add creates
        // a document with a generated id, while update changes the one named by CONF_ID.
        switch (ACTION){
            case "ADD":
                try {
                    FileOutputStream outputStream = new FileOutputStream(confRFile);
                    outputStream.write(configToJson().toString().getBytes());
                    outputStream.close();

                    // Encrypt mode turns the plain JSON file into the ".x" file. Only the ".x" output is
                    // uploaded, and both temporary files are deleted before the upload starts.
                    Crypton.sshConfigProcessor(Cipher.ENCRYPT_MODE, confRFile, confXFile);
                    getBaseContext().deleteFile(confRID);


                    // DEFAULT flags insert line breaks into the Base64 text, and the result is
                    // stored as a plain string field.
                    byte[] byteConf = Base64.encode(Files.toByteArray(confXFile), Base64.DEFAULT);
                    Map<String, Object> stmConfCloud = new HashMap<>();
                    stmConfCloud.put("name", confID);
                    // The owner is a reference into stm_users keyed by the signed-in uid, so
                    // firebaseUser must be non-null here.
                    stmConfCloud.put("user", db.collection("stm_users").document(firebaseUser.getUid()));
                    stmConfCloud.put("file", new String(byteConf));

                    getBaseContext().deleteFile(confXID);

                    // The write is asynchronous. Save stays disabled until one of these callbacks
                    // runs.
                    db.collection("stm_confs").add(stmConfCloud)
                            .addOnSuccessListener(documentReference -> {
                                Toast.makeText(getBaseContext(), "Configuration saved successfully!", Toast.LENGTH_LONG).show();
                                finish();
                            })
                            .addOnFailureListener(e -> {
                                Toast.makeText(getBaseContext(), "Failed to save Configuration!", Toast.LENGTH_LONG).show();
                                menuItemSave.setEnabled(true);
                            });

                }catch (Exception e){
                    // A failure while writing, encrypting or reading the files lands here. The
                    // plain file is removed and Save becomes available again.
                    confRFile.delete();
                    Toast.makeText(getBaseContext(), "Failed to save Configuration!", Toast.LENGTH_LONG).show();
                    menuItemSave.setEnabled(true);
                }
                break;
            case "EDIT":
                try {
                    FileOutputStream outputStream = new FileOutputStream(confRFile);
                    outputStream.write(configToJson().toString().getBytes());
                    outputStream.close();

                    Crypton.sshConfigProcessor(Cipher.ENCRYPT_MODE, confRFile, confXFile);
                    getBaseContext().deleteFile(confRID);


                    byte[] byteConf = Base64.encode(Files.toByteArray(confXFile), Base64.DEFAULT);
                    Map<String, Object> stmConfCloud = new HashMap<>();
                    stmConfCloud.put("name", confID);
                    stmConfCloud.put("user", db.collection("stm_users").document(firebaseUser.getUid()));
                    stmConfCloud.put("file", new String(byteConf));

                    getBaseContext().deleteFile(confXID);

                    // update changes only the three listed fields and fails if no document has the
                    // id CONF_ID.
                    db.collection("stm_confs").document(CONF_ID).update(stmConfCloud)
                            .addOnSuccessListener(unused -> {
                                Toast.makeText(getBaseContext(), "Configuration saved successfully!", Toast.LENGTH_LONG).show();
                                finish();
                            })
                            .addOnFailureListener(e -> {
                                Toast.makeText(getBaseContext(), "Failed to save Configuration!", Toast.LENGTH_LONG).show();
                                menuItemSave.setEnabled(true);
                            });

                }catch (Exception e){
                    confRFile.delete();
                    Toast.makeText(getBaseContext(), "Failed to save Configuration!", Toast.LENGTH_LONG).show();
                    menuItemSave.setEnabled(true);
                }
                break;
        }
    }

    /**
     * Version 1 layout of the configuration. The password goes through Crypton.sshPassProcessor
     * in encrypt mode before it is stored.
     */
    private JsonObject configToJson(){
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("version", 1);
        jsonObject.addProperty("host_text", txtHost.getText().toString());
        // The port is stored as raw text, which the validator has already limited to 1..65535.
        jsonObject.addProperty("port_text", txtPort.getText().toString());
        jsonObject.addProperty("username_text", txtUsername.getText().toString());
        jsonObject.addProperty("password_text", Crypton.sshPassProcessor(Cipher.ENCRYPT_MODE, txtPassword.getText().toString()));
        jsonObject.addProperty("compression_switch", compression);

        return jsonObject;
    }
}
