/*
 * Backs the screen for creating or editing one tunnel configuration. onCreate reads the intent
 * action (defaulting to "ADD") and the "CONF_ID" extra, then titles and wires the toolbar. In
 * "EDIT" mode with an id, it subscribes to that configuration document's snapshots through
 * GarsaNexLoader, and onDestroy removes the subscription. Views are fetched through
 * findViewCached, which memoizes lookups by id, and four field rules go into an AwesomeValidation
 * instance. buildConfig turns the current field text into a JSON object.
 */
package id.mimelio.sshtunnelmaker.ui.me.loggedin.myconfs.garsanex;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.basgeekball.awesomevalidation.AwesomeValidation;
import com.basgeekball.awesomevalidation.ValidationStyle;
import com.google.common.collect.Range;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.gson.JsonObject;

import app.sshtunnel.ui.ConfigRepository;
import app.garsanex.callbacks.CloseActivityClickListener;
import app.garsanex.callbacks.SaveConfMenuListener;
import app.garsanex.callbacks.GarsaNexLoader;

import java.util.HashMap;
import java.util.Map;
import javax.crypto.Cipher;

import id.mimelio.sshtunnelmaker.R;
import id.mimelio.sshtunnelmaker.utils.Crypton;

import kotlin.jvm.internal.Intrinsics;

public final class GarsaNexActivity extends AppCompatActivity {

    public final ConfigRepository repository = new ConfigRepository();
    /**
     * Either the intent's action or "ADD"; only the exact string "EDIT" changes the title and
     * triggers loading.
     */
    public String action;
    public Map<String, ? extends Object> settings;
    /**
     * Null when the intent lacks a "CONF_ID" extra; in that case even "EDIT" loads nothing.
     */
    public String confId;
    public AwesomeValidation awesomeValidation;
    public MenuItem saveMenuItem;
    public HashMap viewCache;
    /**
     * Stays null unless a document listener was added, which is why onDestroy checks it before
     * removing.
     */
    private ListenerRegistration confRegistration;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tunnel_conf);

        String action;
        Intent intent = getIntent();
        Intrinsics.checkExpressionValueIsNotNull(intent, "intent");
        // An intent without an action yields "ADD". Any other action, such as "VIEW", also gets
        // the new-configuration title and no loading.
        if (intent.getAction() != null) {
            action = intent.getAction();
        } else
            action = "ADD";
        this.action = action;
        this.confId = getIntent().getStringExtra("CONF_ID");
        String title = Intrinsics.areEqual(action, "EDIT") ? "Edit Tunnel Configuration" : "New Tunnel Configuration";


        Toolbar toolbar = (Toolbar) findViewCached(R.id.toolbar);
        Intrinsics.checkExpressionValueIsNotNull(toolbar, "toolbar");
        toolbar.setTitle(title);

        ((Toolbar) findViewCached(R.id.toolbar)).setNavigationIcon(R.drawable.ic_baseline_close_24);
        ((Toolbar) findViewCached(R.id.toolbar)).setNavigationOnClickListener(new CloseActivityClickListener(this));

        ((Toolbar) findViewCached(R.id.toolbar)).inflateMenu(R.menu.menu_editx);
        Toolbar menuToolbar = (Toolbar) findViewCached(R.id.toolbar);
        Intrinsics.checkExpressionValueIsNotNull(menuToolbar, "toolbar");

        // Must follow inflateMenu: before inflation the menu has no action_save item and findItem
        // would return null.
        this.saveMenuItem = menuToolbar.getMenu().findItem(R.id.action_save);


        ((Toolbar) findViewCached(R.id.toolbar)).setOnMenuItemClickListener(new SaveConfMenuListener(this));

        this.settings = new HashMap();

        if (Intrinsics.areEqual(this.action, "EDIT")) {
            String confId = this.confId;
            if (confId != null) {
                // The listener fires again on each later change to the document until onDestroy
                // removes it.
                confRegistration = repository.getConfigDocument(confId).addSnapshotListener(new GarsaNexLoader(this));
            }
        }

        awesomeValidation = new AwesomeValidation(ValidationStyle.BASIC);
        // The lookahead rejects empty or whitespace-only text: "   " fails, " a" passes.
        awesomeValidation.addValidation((EditText) findViewCached(R.id.txtName), "^(?!\\s*$).+", "this field is required");
        awesomeValidation.addValidation((EditText) findViewCached(R.id.txtHost), "^(?!\\s*$).+", "this field is required");
        // Range.closed is inclusive: 1 and 65535 pass, 0 and 65536 fail.
        awesomeValidation.addValidation((EditText) findViewCached(R.id.txtPort), Range.closed(1, 65535), "invalid port number (1-65535)");
        awesomeValidation.addValidation((EditText) findViewCached(R.id.txtUsername), "^(?!\\s*$).+", "this field is required");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (confRegistration != null) {
            confRegistration.remove();
        }
    }

    /**
     * Looks up a view on its first request by id and stores it. A lookup that finds nothing stores
     * null, so that id is looked up again on each later call.
     */
    public View findViewCached(int id) {
        if (viewCache == null)
            viewCache = new HashMap();
        View cachedView = (View) viewCache.get(id);
        if (cachedView == null) {
            cachedView = findViewById(id);
            viewCache.put(id, cachedView);
        }
        return cachedView;
    }

    /**
     * Builds the configuration from the current field text. Port stays a string, the password
     * passes through Crypton.sshPassProcessor before storing, and compression is always false.
     */
    public final JsonObject buildConfig() {

        JsonObject config = new JsonObject();

        config.addProperty("version", 1);

        // Text is stored as typed, without trimming.
        config.addProperty("host_text", ((EditText) findViewCached(R.id.txtHost)).getText().toString());

        config.addProperty("port_text", ((EditText) findViewCached(R.id.txtPort)).getText().toString());

        config.addProperty("username_text", ((EditText) findViewCached(R.id.txtUsername)).getText().toString());

        // The stored password is whatever sshPassProcessor returns in encrypt mode, not the typed
        // text.
        config.addProperty("password_text", Crypton.sshPassProcessor(Cipher.ENCRYPT_MODE, ((EditText) findViewCached(R.id.txtPassword)).getText().toString()));

        config.addProperty("compression_switch", false);
        return config;
    }
}
