/*
 * One form both creates and edits a local SSH profile. onCreate picks the mode from the intent,
 * wires the toolbar, registers field rules and fills the fields from an edited profile. save
 * validates, builds a new LocalProfile from the fields and writes it on the IO dispatcher, closing
 * the screen once the write returns.
 */
package id.mimelio.sshtunnelmaker.ui.sshtunnel.localprofileeditor

import android.os.Bundle
import android.widget.EditText
import android.widget.Spinner
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import app.ui.sshtunnel.viewmodel.LocalProfileViewModel
import com.basgeekball.awesomevalidation.AwesomeValidation
import com.basgeekball.awesomevalidation.ValidationStyle
import com.google.common.collect.Range
import id.mimelio.sshtunnelmaker.R
import id.mimelio.sshtunnelmaker.db.entity.LocalProfile
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Form for a local profile: action "ADD" creates one, action "EDIT" edits the "PROFILE" extra.
 */
class LocalProfileEditorActivity : AppCompatActivity() {
    private val viewModel: LocalProfileViewModel by viewModel()
    private val awesomeValidation = AwesomeValidation(ValidationStyle.BASIC)
    private var profile: LocalProfile? = null

    // Positions of the auth method spinner (R.array.auth_methods)
    private val authMethods = listOf("password", "public_key")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_local_profile_editor)
        // Any other action, or none, leaves profile null and the form blank for a new profile.
        if (intent.action == "EDIT") profile = intent.getParcelableExtra("PROFILE")

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.title = if (profile != null) "Edit Profile" else "New Profile"
        toolbar.setNavigationIcon(R.drawable.ic_baseline_close_24)
        toolbar.setNavigationOnClickListener { finish() }
        toolbar.inflateMenu(R.menu.menu_editx)
        // Every menu item saves, whatever its id, and the click is always consumed.
        toolbar.setOnMenuItemClickListener { save(); true }

        // The pattern rejects an empty or all-whitespace value: three spaces fail, while a space
        // followed by a letter passes.
        awesomeValidation.addValidation(field(R.id.txtName), "^(?!\\s*$).+", "this field is required")
        awesomeValidation.addValidation(field(R.id.txtHost), "^(?!\\s*$).+", "this field is required")
        // The range is closed: 0 and 65536 fail, while 1 and 65535 pass.
        awesomeValidation.addValidation(field(R.id.txtPort), Range.closed(1, 65535), "invalid port number (1-65535)")
        awesomeValidation.addValidation(field(R.id.txtUsername), "^(?!\\s*$).+", "this field is required")

        profile?.let {
            field(R.id.txtName).setText(it.name)
            field(R.id.txtHost).setText(it.host)
            field(R.id.txtPort).setText(it.port.toString())
            field(R.id.txtUsername).setText(it.username)
            // An auth method not in the list gives index -1, which is raised to 0, so the spinner
            // shows password.
            findViewById<Spinner>(R.id.spinAuthMethod).setSelection(authMethods.indexOf(it.authMethod).coerceAtLeast(0))
            field(R.id.txtPassword).setText(it.password)
            field(R.id.txtPrivateKey).setText(it.privateKey)
            field(R.id.txtPassphrase).setText(it.passphrase)
        }
    }

    private fun field(id: Int) = findViewById<EditText>(id)

    private fun save() {
        // Validation comes first, so the port text is a number in range before toInt reads it.
        if (!awesomeValidation.validate()) return
        val edited = LocalProfile(
            field(R.id.txtName).text.toString(),
            field(R.id.txtHost).text.toString(),
            field(R.id.txtPort).text.toString().toInt(),
            field(R.id.txtUsername).text.toString(),
            authMethods[findViewById<Spinner>(R.id.spinAuthMethod).selectedItemPosition],
            field(R.id.txtPassword).text.toString(),
            field(R.id.txtPrivateKey).text.toString(),
            field(R.id.txtPassphrase).text.toString()
        )
        // Copied to a local val so the coroutine reads one fixed, smart-castable value.
        val old = profile
        CoroutineScope(Dispatchers.IO).launch {
            if (old == null) {
                insertProfile(viewModel, edited)
            } else {
                // The edited copy takes the old id, so the update targets the stored row instead
                // of adding one.
                edited.id = old.id
                updateProfile(viewModel, edited)
            }
            // finish runs back on the main thread, and only after the insert or update returns.
            withContext(Dispatchers.Main) { finish() }
        }
    }
}
