/*
 * Drives the tunnel screen's settings and the local profile screens through their real UI. started
 * takes the intent an activity recorded and builds the target activity from it, so each step
 * follows the app's own navigation; names reads the chooser's visible row titles. The first test
 * edits the SOCKS port preference and checks that it is stored and shown. The second test adds,
 * validates, edits, chooses and deletes profiles while the chooser stays open. It relies on the
 * list updating from the database, which waitFor lets happen by pumping the looper.
 */
package id.mimelio.sshtunnelmaker.ui.sshtunnel

import id.mimelio.sshtunnelmaker.resetApp
import id.mimelio.sshtunnelmaker.waitFor

import android.app.Activity
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.preference.EditTextPreference
import androidx.preference.PreferenceFragmentCompat
import androidx.recyclerview.widget.RecyclerView
import id.mimelio.sshtunnelmaker.App
import id.mimelio.sshtunnelmaker.MainActivity
import id.mimelio.sshtunnelmaker.R
import id.mimelio.sshtunnelmaker.ui.sshtunnel.localprofileeditor.LocalProfileEditorActivity
import id.mimelio.sshtunnelmaker.ui.sshtunnel.profilechooser.ProfileChooserActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPopupMenu

/** Tunnel settings, local profiles in the chooser and editor, and choosing one. */
@RunWith(RobolectricTestRunner::class)
class LocalProfilesTest {

    @After
    fun tearDown() = resetApp()


    /**
     * Fails if the next recorded start is not for the expected class. nextStartedActivity also
     * removes the intent, so each start is consumed exactly once.
     */
    private fun <T : Activity> started(from: Activity, cls: Class<T>): T {
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(cls.name, intent.component!!.className)
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    private fun tunnelScreen() = Robolectric.buildActivity(MainActivity::class.java).setup()

    private fun names(chooser: Activity): List<String> {
        val rv = chooser.findViewById<RecyclerView>(R.id.rvLocal)
        // childCount covers only the rows currently laid out, which is every row for these short
        // lists.
        return (0 until rv.childCount).map { rv.getChildAt(it).findViewById<TextView>(R.id.txtTitle).text.toString() }
    }

    // fills the editor and taps Save
    private fun save(editor: Activity, name: String, host: String = "127.0.0.1") {
        editor.findViewById<EditText>(R.id.txtName).setText(name)
        editor.findViewById<EditText>(R.id.txtHost).setText(host)
        editor.findViewById<EditText>(R.id.txtUsername).setText("tester")
        editor.findViewById<EditText>(R.id.txtPassword).setText("secret")
        // Triggers the save item through the toolbar menu's handler, as a tap would.
        editor.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.action_save, 0)
    }

    private fun openChooser(main: MainActivity): ProfileChooserActivity {
        main.findViewById<View>(R.id.btnSelectProfile).performClick()
        return started(main, ProfileChooserActivity::class.java)
    }

    @Test
    fun settingsScreenStoresThePort() {
        val main = tunnelScreen().get()
        main.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.action_ssh_tunnel_settings, 0)
        val settings = started(main, SSHTunnelSettingsActivity::class.java)
        val fragment = settings.supportFragmentManager.findFragmentById(R.id.settings) as PreferenceFragmentCompat
        val port = fragment.findPreference<EditTextPreference>("pref_ssh_tunnel_local_socks_port")!!
        // 30023 is the value shown before anything has been stored.
        assertEquals("30023", port.text)
        // Setting text on an EditTextPreference persists it to the default SharedPreferences
        // straight away, which the next line checks.
        port.text = "30100"
        assertEquals("30100", App.defaultPreferences.getString("pref_ssh_tunnel_local_socks_port", null))
        assertEquals("30100", port.summary)
        // reopened, the row shows the stored port
        val reopened = Robolectric.buildActivity(SSHTunnelSettingsActivity::class.java).setup().get()
        val fragment2 = reopened.supportFragmentManager.findFragmentById(R.id.settings) as PreferenceFragmentCompat
        assertEquals("30100", fragment2.findPreference<EditTextPreference>("pref_ssh_tunnel_local_socks_port")!!.summary)
    }

    @Test
    fun addEditDeleteAndChooseLocalProfiles() {
        val screen = tunnelScreen()
        val main = screen.get()
        var chooser = openChooser(main)

        // add: an empty required field is refused, then the profile is stored and listed
        chooser.findViewById<View>(R.id.fabAdd).performClick()
        var editor = started(chooser, LocalProfileEditorActivity::class.java)
        // A host of a single space counts as empty for the required check.
        save(editor, "home", host = " ")
        assertEquals("this field is required", editor.findViewById<EditText>(R.id.txtHost).error)
        // A refused save leaves the editor open, so the same editor is filled and saved again.
        assertTrue(!editor.isFinishing)
        save(editor, "home")
        // The chooser's list refreshes from the store on its own; waitFor only pumps the looper
        // until the new row appears.
        waitFor { editor.isFinishing && names(chooser) == listOf("home") }

        // edit through the item menu
        val row = chooser.findViewById<RecyclerView>(R.id.rvLocal).getChildAt(0)
        row.findViewById<View>(R.id.btnMore).performClick()
        val menu = ShadowPopupMenu.getLatestPopupMenu()
        // The popup is not shown as a window; its click listener is called directly with the edit
        // item.
        shadowOf(menu).onMenuItemClickListener.onMenuItemClick(menu.menu.findItem(R.id.menu_context_edit))
        editor = started(chooser, LocalProfileEditorActivity::class.java)
        // The editor opens prefilled with the row's current values.
        assertEquals("home", editor.findViewById<EditText>(R.id.txtName).text.toString())
        save(editor, "office")
        // Saving an edited profile replaces the row rather than adding a second one.
        waitFor { names(chooser) == listOf("office") }

        // choosing it makes it the active profile shown on the tunnel screen
        chooser.findViewById<RecyclerView>(R.id.rvLocal).getChildAt(0).performClick()
        // Choosing a row finishes the chooser. The pause and resume then make the tunnel screen
        // show the new active profile.
        assertTrue(chooser.isFinishing)
        screen.pause().resume()
        assertEquals("office", main.findViewById<TextView>(R.id.tvProfileChooser).text.toString())
        assertEquals(View.VISIBLE, main.findViewById<Button>(R.id.btnConnect).visibility)
        // The location value local is the same one TunnelTest passes to ActiveProfile.store.
        assertEquals("local", App.defaultPreferences.getString("active_profile_location", ""))

        // deleting the active profile clears it; the row that moves up into its place is not checked
        chooser = openChooser(main)
        chooser.findViewById<View>(R.id.fabAdd).performClick()
        save(started(chooser, LocalProfileEditorActivity::class.java), "lab")
        waitFor { names(chooser) == listOf("office", "lab") }
        // Row 0 is office, the active profile.
        chooser.findViewById<RecyclerView>(R.id.rvLocal).getChildAt(0).findViewById<View>(R.id.btnMore).performClick()
        val menu2 = ShadowPopupMenu.getLatestPopupMenu()
        shadowOf(menu2).onMenuItemClickListener.onMenuItemClick(menu2.menu.findItem(R.id.menu_context_delete))
        // The default of "0" lets this pass whether the id was reset to "0" or removed.
        waitFor { names(chooser) == listOf("lab") && App.defaultPreferences.getString("active_profile_id", "0") == "0" }
        assertFalse(chooser.findViewById<RecyclerView>(R.id.rvLocal).getChildAt(0).findViewById<RadioButton>(R.id.radioSelected).isChecked)
    }
}
