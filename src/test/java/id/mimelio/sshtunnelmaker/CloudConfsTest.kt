/*
 * Drives the app's cloud configuration screens end to end under Robolectric. An account is created
 * and signed in, MainActivity is opened on the Me tab, and each step taps rows, popup menus and
 * dialogs, then follows the next started activity into the editor, the sharing screen or the
 * profile chooser. Results are read back from the rows bound into a RecyclerView, the latest
 * toast, the default preferences, and the Firestore collections stm_users and stm_confs. Order
 * matters: signIn comes before openMe or addConf, because the lists and the stored user reference
 * follow the current user, and started() takes the one activity start that the previous tap made.
 * resetApp is called after every test.
 */
package id.mimelio.sshtunnelmaker

import android.app.Activity
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.tabs.TabLayout
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.iid.FirebaseInstanceId
import id.mimelio.sshtunnelmaker.service.SSHTMService
import id.mimelio.sshtunnelmaker.service.TestSshServer
import id.mimelio.sshtunnelmaker.ui.me.loggedin.myconfs.garsanex.GarsaNexActivity
import id.mimelio.sshtunnelmaker.ui.me.loggedin.myconfs.sharing.SharingActivity
import id.mimelio.sshtunnelmaker.ui.sshtunnel.profilechooser.ProfileChooserActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast

/** My configurations, private sharing, shared with me, and cloud profiles in the chooser and connecting. */
@RunWith(RobolectricTestRunner::class)
class CloudConfsTest {
    /**
     * These are getters, not stored values, so every use calls getInstance again instead of
     * holding one instance for the whole test.
     */
    private val auth get() = FirebaseAuth.getInstance()
    private val db get() = FirebaseFirestore.getInstance()
    private val prefs get() = App.defaultPreferences

    @After
    fun tearDown() = resetApp()


    /** A verified account signed in on this install, with its stm_users document; gives its reference. */
    private fun signIn(username: String) = "$username@example.com".let { email ->
        auth.createUserWithEmailAndPassword(email, "secret1")
        // The account is marked verified between creating it and signing in again, so the session
        // this returns starts out verified.
        auth.setEmailVerifiedForTest(email)
        auth.signInWithEmailAndPassword(email, "secret1")
        db.collection("stm_users").document(auth.currentUser!!.uid).also {
            // The name is the upper-cased username, so "ann" gives "ANN". app_uuid is this
            // install's instance ID; MeTabTest shows that another value here signs the install
            // out. The document reference is what signIn returns, and later steps use it as a
            // configuration's user or shared_with entry.
            it.set(mapOf("name" to username.uppercase(), "username" to username, "app_uuid" to FirebaseInstanceId.getInstance().id))
        }
    }

    /**
     * Setting the selected item only queues the fragment switch. Idling the main looper runs it,
     * so the Me fragment's views exist when this returns.
     */
    private fun openMe() = Robolectric.buildActivity(MainActivity::class.java).setup().get().also {
        it.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.fragment_me
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun <T : Activity> started(from: Activity, cls: Class<T>): T {
        // Robolectric's nextStartedActivity removes the intent it returns, so each call takes the
        // next start, or null once none is left (the last check of the first test relies on this).
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(cls.name, intent.component!!.className)
        // The activity is built from the captured intent itself, so any extras set by the caller
        // reach it.
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    /**
     * Only the child views attached to the RecyclerView are read, in layout order, so this gives
     * the visible rows rather than the adapter's data. For example, configurations a and b give
     * ["a", "b"].
     */
    private fun rows(activity: Activity, list: Int, text: Int = R.id.txtTitle) = activity.findViewById<RecyclerView>(list).let { rv ->
        (0 until rv.childCount).map { rv.getChildAt(it).findViewById<TextView>(text).text.toString() }
    }

    /**
     * This is the first laid-out row; it is null when the list has no rows.
     */
    private fun row(activity: Activity, list: Int) = activity.findViewById<RecyclerView>(list).getChildAt(0)

    /**
     * The positive button is clicked by default. The cast requires the latest dialog to be an
     * appcompat AlertDialog.
     */
    private fun confirm(button: Int = DialogInterface.BUTTON_POSITIVE) = (ShadowDialog.getLatestDialog() as AlertDialog).getButton(button).performClick()

    private fun myConfMenu(main: Activity, item: Int, list: Int = R.id.listMyConfs) {
        row(main, list).findViewById<View>(R.id.btnMore).performClick()
        val menu = ShadowPopupMenu.getLatestPopupMenu()
        // The item is chosen by calling the click listener recorded on the latest popup menu's
        // shadow, with that menu's own item.
        shadowOf(menu).onMenuItemClickListener.onMenuItemClick(menu.menu.findItem(item))
    }

    private fun fill(editor: Activity, name: String, port: String = "22", saves: Boolean = true) {
        // Loopback host and the tester/secret credentials match the TestSshServer in the connect
        // test. Port 22 is only a default for configurations that never connect.
        for ((id, text) in listOf(R.id.txtName to name, R.id.txtHost to "127.0.0.1", R.id.txtPort to port,
                R.id.txtUsername to "tester", R.id.txtPassword to "secret")) editor.findViewById<EditText>(id).setText(text)
        editor.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.action_save, 0)
        // When saves is false the editor is expected to stay open, so no wait is made and the
        // caller can check the failure toast at once.
        if (saves) waitFor { editor.isFinishing }
    }

    /** A configuration of the signed-in user, stored through the app's editor; gives the Me tab's activity. */
    private fun addConf(name: String, port: String = "22") = openMe().also { main ->
        main.findViewById<View>(R.id.fabAdd).performClick()
        fill(started(main, GarsaNexActivity::class.java), name, port = port)
        assertEquals("Configuration saved successfully!", ShadowToast.getTextOfLatestToast())
        // The list must end as exactly [name], so addConf assumes the signed-in user had no
        // configuration before.
        waitFor { rows(main, R.id.listMyConfs) == listOf(name) }
    }

    @Test
    fun myConfsAddEditLoadAndDelete() {
        signIn("ann")
        val main = addConf("home")

        // a name that cannot be a file name: the save fails with a message and can be tapped again
        main.findViewById<View>(R.id.fabAdd).performClick()
        val adder = started(main, GarsaNexActivity::class.java)
        fill(adder, "a/b", saves = false)
        assertEquals("Failed to add configuration!", ShadowToast.getTextOfLatestToast())
        // The save action is enabled again after a failed save, so the same editor can be saved a
        // second time.
        assertEquals(true, adder.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.action_save).isEnabled)

        // edit: the form shows the stored values, the password decrypted
        myConfMenu(main, R.id.menu_context_edit)
        val editor = started(main, GarsaNexActivity::class.java)
        waitFor { editor.findViewById<EditText>(R.id.txtName).text.toString() == "home" }
        assertEquals("127.0.0.1", editor.findViewById<EditText>(R.id.txtHost).text.toString())
        assertEquals("secret", editor.findViewById<EditText>(R.id.txtPassword).text.toString())
        // The same bad name fails on update with its own message. The editor stays open, so the
        // next fill on this activity saves the rename.
        fill(editor, "a/b", saves = false)
        assertEquals("Failed to update configuration!", ShadowToast.getTextOfLatestToast())
        fill(editor, "office")
        // The rename replaces the row in place instead of adding a second one.
        waitFor { rows(main, R.id.listMyConfs) == listOf("office") }

        // a tap asks, then loads it as the active profile
        row(main, R.id.listMyConfs).performClick()
        confirm()
        waitFor { prefs.getString("active_profile_name", "") == "office" }
        // A configuration loaded from the My Confs list is recorded with location "my_account".
        assertEquals("my_account", prefs.getString("active_profile_location", ""))

        // an editor left open keeps its form when the configuration is deleted
        myConfMenu(main, R.id.menu_context_edit)
        val open = started(main, GarsaNexActivity::class.java)
        waitFor { open.findViewById<EditText>(R.id.txtName).text.toString() == "office" }
        myConfMenu(main, R.id.menu_context_delete)
        confirm()
        // Both conditions are required: an empty list alone would not show that the stm_confs
        // document itself was deleted.
        waitFor { rows(main, R.id.listMyConfs).isEmpty() && db.collection("stm_confs").get().result.documents.isEmpty() }
        assertEquals("office", open.findViewById<EditText>(R.id.txtName).text.toString())

        // a menu opened on a row that a list update then drops does nothing
        val ann = db.collection("stm_users").document(auth.currentUser!!.uid)
        // These documents are written directly, not through the editor. Their user field points at
        // ann's stm_users document, which is what puts them in her list.
        for (id in listOf("a", "b")) db.collection("stm_confs").document(id).set(mapOf("name" to id, "user" to ann))
        waitFor { rows(main, R.id.listMyConfs) == listOf("a", "b") }
        // The menu is opened on row 1, "b". Deleting "a" then shrinks the list to one row, so the
        // row the menu belongs to is gone.
        main.findViewById<RecyclerView>(R.id.listMyConfs).getChildAt(1).findViewById<View>(R.id.btnMore).performClick()
        db.collection("stm_confs").document("a").delete()
        waitFor { rows(main, R.id.listMyConfs) == listOf("b") }
        ShadowPopupMenu.getLatestPopupMenu().let { shadowOf(it).onMenuItemClickListener.onMenuItemClick(it.menu.findItem(R.id.menu_context_edit)) }
        // Null means choosing Edit started no editor.
        assertEquals(null, shadowOf(main).nextStartedActivity)
    }

    @Test
    fun sharingAddsByUsernameAndRemoves() {
        // bob signs in first so that a stm_users document with username "bob" exists before ann,
        // the owner, signs in.
        signIn("bob")
        signIn("ann")
        val main = addConf("home")
        myConfMenu(main, R.id.menu_context_myconf_private_sharing)
        val sharing = started(main, SharingActivity::class.java)
        // Opens the add dialog from the toolbar, types the username and confirms. Idling the
        // looper lets the lookup's toast be posted before the caller checks it.
        fun add(username: String) {
            sharing.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.action_add, 0)
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            dialog.findViewById<EditText>(R.id.userInputDialog)!!.setText(username)
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            shadowOf(Looper.getMainLooper()).idle()
        }
        add("nobody")
        // An unknown username is refused with a toast and adds no row.
        assertEquals("User not found!", ShadowToast.getTextOfLatestToast())
        add("bob")
        assertEquals("User successfully added.", ShadowToast.getTextOfLatestToast())
        waitFor { rows(sharing, R.id.listUsers, R.id.txtUsername) == listOf("bob") }

        // Remove asks first; the positive button confirms it.
        row(sharing, R.id.listUsers).findViewById<View>(R.id.btnRemove).performClick()
        confirm()
        waitFor { rows(sharing, R.id.listUsers, R.id.txtUsername).isEmpty() }
        assertEquals("User has been successfully removed from the list.", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun sharedWithMeListsLoadsAndRemovesMyself() {
        val bob = signIn("bob")
        val ann = signIn("ann")
        // The configuration is ann's, and its shared_with list holds bob's user reference.
        db.collection("stm_confs").add(mapOf("name" to "home", "user" to ann, "shared_with" to listOf(bob)))
        // Calling signIn again switches the current user back to bob and rewrites his stm_users
        // document.
        signIn("bob")
        val main = openMe()
        waitFor { rows(main, R.id.listConfsSharedWithMe) == listOf("home") }

        row(main, R.id.listConfsSharedWithMe).performClick()
        confirm()
        // Loading from this list records location "shared_with_me" instead of "my_account".
        waitFor { prefs.getString("active_profile_location", "") == "shared_with_me" }

        // the item menu's Remove takes this user off the configuration
        row(main, R.id.listConfsSharedWithMe).findViewById<View>(R.id.btnMore).performClick()
        // This menu is a popup window backed by a ListView, not a PopupMenu. So the entry is found
        // by its label, "Remove", and clicked by position.
        val list = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView as ListView
        list.performItemClick(null, (0 until list.count).first { list.adapter.getItem(it).toString() == "Remove" }, 0)
        confirm()
        waitFor { rows(main, R.id.listConfsSharedWithMe).isEmpty() }
        // Only bob's reference is removed: the document stays, with an empty shared_with list.
        assertEquals(listOf<Any>(), db.collection("stm_confs").get().result.documents[0].get("shared_with"))
    }

    @Test
    fun chooserListsCloudProfilesAndConnectsWithOne() {
        // use closes the SSH server when the block ends, after the service has been destroyed.
        TestSshServer("tester", "secret").use { ssh ->
            val bob = signIn("bob")
            signIn("ann")
            addConf("home", port = "${ssh.port}")
            // The configuration's port is the test server's port, and it is shared with bob so his
            // chooser can list it later.
            val conf = db.collection("stm_confs").get().result.documents[0].apply { reference.update(mapOf("shared_with" to listOf(bob))) }
            val port = TestSshServer.freePort()
            // VPN mode is off and the local SOCKS port is a free one, so connecting needs no VPN
            // setup and no fixed port.
            prefs.edit().putBoolean("pref_ssh_tunnel_vpn_mode", false).putString("pref_ssh_tunnel_local_socks_port", "$port").commit()
            // Each call builds a fresh MainActivity, taps Select Profile, and returns both the
            // MainActivity controller and the chooser. The controller is kept so the main screen
            // can be paused and resumed.
            fun chooser() = Robolectric.buildActivity(MainActivity::class.java).setup().also {
                it.get().findViewById<View>(R.id.btnSelectProfile).performClick()
            }.let { it to started(it.get(), ProfileChooserActivity::class.java) }

            // the owner's chooser lists it under My Account
            val owner = chooser().second
            val tabs = owner.findViewById<TabLayout>(R.id.tabLayout)
            assertEquals(listOf("Local", "My Account", "Shared with Me"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text })
            waitFor { rows(owner, R.id.rvMyAccount) == listOf("home") }

            // the active configuration: a cancelled delete keeps it, and keeps it active
            prefs.edit().putString("active_profile_id", conf.id).putString("active_profile_location", "my_account").commit()
            val active = chooser().second.also { waitFor { rows(it, R.id.rvMyAccount) == listOf("home") } }
            myConfMenu(active, R.id.menu_context_delete, list = R.id.rvMyAccount)
            confirm(DialogInterface.BUTTON_NEGATIVE)
            shadowOf(Looper.getMainLooper()).idle()
            // The default "0" differs from conf.id, so a removed key would fail this check.
            assertEquals(conf.id, prefs.getString("active_profile_id", "0"))
            assertEquals(1, db.collection("stm_confs").get().result.documents.size)
            // one added above it takes the first row, unchecked
            db.collection("stm_confs").document("0").set(mapOf("name" to "lab", "user" to db.collection("stm_users").document(auth.currentUser!!.uid)))
            waitFor { rows(active, R.id.rvMyAccount) == listOf("lab", "home") }
            // Row 0 showed the active "home" before. Now "lab" sits there unchecked, so the check
            // follows the active id, not the row position.
            assertFalse(row(active, R.id.rvMyAccount).findViewById<RadioButton>(R.id.radioSelected).isChecked)

            // the user it is shared with chooses it under Shared with Me and connects
            signIn("bob")
            val (screen, shared) = chooser()
            // Index 2 is the Shared with Me tab, per the tab order checked above.
            shared.findViewById<TabLayout>(R.id.tabLayout).getTabAt(2)!!.select()
            waitFor { rows(shared, R.id.rvSharedWithMe) == listOf("home") }
            row(shared, R.id.rvSharedWithMe).performClick()
            // The main screen is paused and resumed, as when the chooser closes over it.
            screen.pause().resume()
            val connect = screen.get().findViewById<Button>(R.id.btnConnect)
            connect.performClick()
            var intent: android.content.Intent? = null
            // Started services without extras are skipped. The first one with extras is the start
            // request handed to the service built below.
            waitFor { intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedService?.takeIf { it.extras != null }; intent != null }
            val service = Robolectric.buildService(SSHTMService::class.java, intent).create().startCommand(0, 1)
            waitFor { connect.text == "Disconnect" }
            // Once the button reads Disconnect, SSHTMService reports state 3. Destroying the
            // service must bring it back to 0 before the server closes.
            assertEquals(3, SSHTMService.connectionState)
            service.destroy()
            waitFor { SSHTMService.connectionState == 0 }
        }
    }
}
