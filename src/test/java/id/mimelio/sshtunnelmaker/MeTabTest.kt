/*
 * Walks the Me tab through its three screens: signed out, signed in but unverified, and signed in
 * and verified. Accounts are created through the auth instance's test hooks, given a stm_users
 * document, and MainActivity is opened on the Me tab. After each tap or document change the main
 * looper is idled, so posted callbacks and snapshot listeners run before the assertion. A test
 * moves between states by calling signedIn again, which replaces the current user, and then
 * reopening the tab. resetApp is called after every test.
 */
package id.mimelio.sshtunnelmaker

import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.preference.PreferenceManager
import app.ui.auth.AppUuidListener
import app.ui.auth.AuthViewModel
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.tabs.TabLayout
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.iid.FirebaseInstanceId
import id.mimelio.sshtunnelmaker.ui.me.auth.AuthActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

/** The Me tab's three states, the unverified screen and the signed-in screen. */
@RunWith(RobolectricTestRunner::class)
class MeTabTest {
    @After
    fun tearDown() = resetApp()
    private val auth get() = FirebaseAuth.getInstance()
    private val email = "ann@example.com"

    /** An account signed in on this install, with its stm_users document. */
    private fun signedIn(verified: Boolean, email: String = this.email): String {
        // The uid is read from currentUser right after creating the account, so an unverified
        // account stays signed in from its creation.
        auth.createUserWithEmailAndPassword(email, "secret1")
        if (verified) {
            auth.setEmailVerifiedForTest(email)
            // A verified account signs in again after the flag is set, so its session starts
            // verified.
            auth.signInWithEmailAndPassword(email, "secret1")
        }
        val uid = auth.currentUser!!.uid
        FirebaseFirestore.getInstance().collection("stm_users").document(uid)
            .set(mapOf("name" to "Ann", "username" to "ann", "app_uuid" to FirebaseInstanceId.getInstance().id))
        return uid
    }

    private fun openMe(): MainActivity = meScreen().get()

    /**
     * This returns the controller, so a caller can destroy the screen; openMe keeps only the
     * activity.
     */
    private fun meScreen() = Robolectric.buildActivity(MainActivity::class.java).setup().also {
        it.get().findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.fragment_me
        ShadowLooper.idleMainLooper()
    }

    private fun MainActivity.toolbar() = findViewById<Toolbar>(R.id.toolbar)

    @Test
    fun meTabShowsEachStateAndAnotherDeviceSignsOut() {
        // signed out: Login opens the auth screen on its Login tab
        var main = openMe()
        main.findViewById<View>(R.id.btnLogin).performClick()
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(AuthActivity::class.java.name, intent.component!!.className)
        // The intent carries which tab the auth screen opens on, as the authAction extra.
        assertEquals(AuthActivity.AuthAction.LOGIN, intent.getSerializableExtra("authAction"))

        signedIn(verified = false)
        main = openMe()
        // The unverified screen names the account's email address.
        assertTrue(main.findViewById<TextView>(R.id.tv_unverified_message).text.contains(email))

        val uid = signedIn(verified = true)
        main = openMe()
        // The title is the username followed by the name in parentheses, for example "ann (Ann)".
        assertEquals("ann (Ann)", main.toolbar().title)
        // a failed read of the user's document (e.g. offline) signs no one out
        AppUuidListener(AuthViewModel()).onEvent(null, FirebaseFirestoreException("offline", FirebaseFirestoreException.Code.NOT_FOUND))
        assertNotNull(auth.currentUser)

        // leave and reopen the Me tab twice: only the shown screen follows the user's document
        val nav = main.findViewById<BottomNavigationView>(R.id.nav_view)
        repeat(2) { for (tab in listOf(R.id.fragment_ssh_tunnel, R.id.fragment_me)) { nav.selectedItemId = tab; ShadowLooper.idleMainLooper() } }
        FirebaseFirestore.getInstance().collection("stm_users").document(uid).update(mapOf("name" to "Ann Lee"))
        ShadowLooper.idleMainLooper()
        // The title must show the new name after the tab was left and reopened twice.
        assertEquals("ann (Ann Lee)", main.toolbar().title)

        // the account signs in on another device: this one signs out and shows Login / Register
        FirebaseFirestore.getInstance().collection("stm_users").document(uid).update(mapOf("app_uuid" to "other"))
        ShadowLooper.idleMainLooper()
        assertNull(auth.currentUser)
        assertNotNull(main.findViewById<View>(R.id.btnRegister))
    }

    @Test
    fun unverifiedScreenResendsChecksStatusAndLogsOut() {
        signedIn(verified = false)
        var main = openMe()
        main.findViewById<View>(R.id.tvResendVerificationEmail).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals("Verification Email has been sent!", ShadowToast.getTextOfLatestToast())
        // The sent-email record pairs "verify:" with the address the link was sent to.
        assertTrue(auth.getSentEmailsForTest().contains("verify:$email"))

        // not verified yet: the screen stays
        main.findViewById<View>(R.id.tvCheckVerificationStatus).performClick()
        ShadowLooper.idleMainLooper()
        assertNotNull(main.findViewById<View>(R.id.tv_unverified_message))

        auth.setEmailVerifiedForTest(email)
        main.findViewById<View>(R.id.tvCheckVerificationStatus).performClick()
        ShadowLooper.idleMainLooper()
        // Once the account is verified, checking the status switches to the signed-in screen, so
        // its title appears.
        assertEquals("ann (Ann)", main.toolbar().title)

        // verified, but the screen is closed before the reload answers: the answer is dropped
        signedIn(verified = false, email = "cy@example.com")
        val closed = meScreen()
        auth.setEmailVerifiedForTest("cy@example.com")
        closed.get().findViewById<View>(R.id.tvCheckVerificationStatus).performClick()
        // The screen is destroyed before the looper is idled, so the reload's answer can only
        // arrive after it is closed.
        closed.destroy()
        ShadowLooper.idleMainLooper()

        signedIn(verified = false, email = "bob@example.com")
        main = openMe()
        // Logout is also offered in the unverified screen's toolbar menu.
        main.toolbar().menu.performIdentifierAction(R.id.menu_logout, 0)
        ShadowLooper.idleMainLooper()
        assertNull(auth.currentUser)
        assertNotNull(main.findViewById<View>(R.id.btnLogin))
    }

    @Test
    fun signedInScreenShowsTitleTabsAndLogsOut() {
        val prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
        // A cloud profile is preset as active before signing in, so logging out has an active
        // profile to clear.
        prefs.edit().putString("active_profile_id", "c1").putString("active_profile_location", "my_account").commit()
        signedIn(verified = true)
        val main = openMe()
        assertEquals("ann (Ann)", main.toolbar().title)
        val tabs = main.findViewById<TabLayout>(R.id.tabLayout)
        assertEquals("My Confs", tabs.getTabAt(0)!!.text)
        // Tab order is fixed: My Confs first, then Shared with Me.
        assertEquals("Shared with Me", tabs.getTabAt(1)!!.text)

        main.toolbar().menu.performIdentifierAction(R.id.menu_logout, 0)
        assertNull(auth.currentUser)
        // a cloud profile is no longer active; the host activity restarts
        assertNull(prefs.getString("active_profile_id", null))
        assertTrue(main.isFinishing)
        // The restart intent carries FROM = "LOGGED_IN".
        assertEquals("LOGGED_IN", shadowOf(main).nextStartedActivity.getStringExtra("FROM"))
    }
}
