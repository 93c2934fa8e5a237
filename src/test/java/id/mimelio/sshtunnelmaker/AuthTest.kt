/*
 * Drives sign-up, login and password reset end to end under Robolectric, starting from
 * MainActivity's Me tab as a user would. Each test opens AuthActivity from the intent the tab's
 * button started and fills the form through its views. It idles the main looper after each click
 * so callbacks posted to the main thread run before the asserts. It then checks stored users, sent
 * mails, logged events, toasts, and the result the screen sets before it finishes.
 */
package id.mimelio.sshtunnelmaker

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.textfield.TextInputLayout
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.iid.FirebaseInstanceId
import id.mimelio.sshtunnelmaker.ui.me.auth.AuthActivity
import id.mimelio.sshtunnelmaker.ui.me.auth.login.LoginFragment
import id.mimelio.sshtunnelmaker.ui.me.auth.register.RegisterFragment
import id.mimelio.sshtunnelmaker.ui.me.auth.resetpassword.ResetPasswordActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

/** Register, login and reset password, through the Me tab's Register / Login buttons. */
@RunWith(RobolectricTestRunner::class)
class AuthTest {
    /**
     * Runs resetApp after every test, whether the test passed or failed.
     */
    @After
    fun tearDown() = resetApp()
    /**
     * These are getters rather than stored values, so each use asks for the current instance.
     */
    private val auth get() = FirebaseAuth.getInstance()
    private val db get() = FirebaseFirestore.getInstance()

    @Before
    fun seed() {
        // Runs before each test; the reserved-name document holds admin, which the register test
        // uses.
        db.collection("stm_exceptions").document("username").set(mapOf("username" to listOf("admin")))
    }

    /** Opens the auth screen as the Me tab's button does, rotated once when asked. */
    private fun openAuth(button: Int, rotated: Boolean = false): AuthActivity {
        // setup takes the activity through create, start and resume. The looper is idled so the
        // tab switch's fragment transaction finishes before the button is looked up.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.fragment_me
        ShadowLooper.idleMainLooper()
        main.findViewById<View>(button).performClick()
        // The Intent that MainActivity started becomes the auth activity's intent; recreate then
        // destroys and rebuilds the activity as a rotation would.
        val auth = Robolectric.buildActivity(AuthActivity::class.java, shadowOf(main).nextStartedActivity).setup()
        return (if (rotated) auth.recreate() else auth).get()
    }

    /**
     * Sets the text directly, without idling the looper.
     */
    private fun Fragment.type(id: Int, text: String) = requireView().findViewById<EditText>(id).setText(text)

    private fun Fragment.click(id: Int) {
        requireView().findViewById<View>(id).performClick()
        // Idling after the click lets listeners posted to the main thread run, such as those added
        // with TaskExecutors.MAIN_THREAD.
        ShadowLooper.idleMainLooper()
    }

    /**
     * single throws unless exactly one fragment of the type is attached, so a duplicate page after
     * recreation fails the test.
     */
    private inline fun <reified T : Fragment> AuthActivity.page() =
        supportFragmentManager.fragments.filterIsInstance<T>().single()

    /**
     * The first password is fixed and only the confirmation takes the argument, so passing a
     * different value makes the two differ.
     */
    private fun RegisterFragment.fill(username: String, password: String = "secret1") {
        type(R.id.txtName, "Ann")
        type(R.id.txtUsername, username)
        type(R.id.txtEmail, "ann@example.com")
        type(R.id.txtPassword, "secret1")
        type(R.id.txtConfirmPassword, password)
    }

    @Test
    fun registerValidatesRefusesTakenNamesAndSignsUp() {
        // rotated first: the form's loading must not reach the gone view
        val activity = openAuth(R.id.btnRegister, rotated = true)
        // Page 0 of the auth pager is the register form.
        assertEquals(0, activity.findViewById<ViewPager>(R.id.viewPager).currentItem)
        val page = activity.page<RegisterFragment>()

        // A two-letter username fails the three-character minimum, and the differing confirmation
        // fails its own check.
        page.fill("an", password = "other12")
        page.click(R.id.btnRegister)
        assertEquals("min. 3 characters length", page.requireView().findViewById<EditText>(R.id.txtUsername).error)
        assertEquals("Confirmation password is not match", page.requireView().findViewById<EditText>(R.id.txtConfirmPassword).error)

        // reserved by stm_exceptions/username
        page.fill("admin")
        page.click(R.id.btnRegister)
        // The reserved name is refused with a toast, no account exists, and the register button is
        // visible again.
        assertEquals("Username already exist!", ShadowToast.getTextOfLatestToast())
        assertNull(auth.currentUser)
        assertEquals(View.VISIBLE, page.requireView().findViewById<View>(R.id.btnRegister).visibility)

        // taken by another user: refused, the button comes back
        db.collection("stm_users").document("u0").set(mapOf("username" to "bob"))
        page.fill("bob")
        page.click(R.id.btnRegister)
        // The count is 2 because each refusal, reserved and then taken, showed one toast.
        assertEquals(2, ShadowToast.shownToastCount())
        assertNull(auth.currentUser)
        assertEquals(View.VISIBLE, page.requireView().findViewById<View>(R.id.btnRegister).visibility)

        page.fill("ann")
        page.click(R.id.btnRegister)
        // The fourth attempt, with a free name, creates the account, so currentUser is set.
        val uid = auth.currentUser!!.uid
        val user = db.collection("stm_users").document(uid).get().result
        assertEquals("ann", user.getString("username"))
        assertEquals("Ann", user.getString("name"))
        // The user document stores this device's instance id next to the name fields.
        assertEquals(FirebaseInstanceId.getInstance().id, user.getString("app_uuid"))
        assertTrue(auth.getSentEmailsForTest().contains("verify:ann@example.com"))
        assertEquals("sign_up", FirebaseAnalytics.getLoggedEventsForTest().last().name)
        // The screen sets result code 7300 with AUTHED true and then closes.
        assertEquals(7300, shadowOf(activity).resultCode)
        assertTrue(shadowOf(activity).resultIntent.getBooleanExtra("AUTHED", false))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun loginRefusesWrongPasswordThenSignsIn() {
        auth.createUserWithEmailAndPassword("ann@example.com", "secret1")
        auth.signOut()
        val activity = openAuth(R.id.btnLogin, rotated = true)
        // Page 1 is the login form, the page the Login button opens on.
        assertEquals(1, activity.findViewById<ViewPager>(R.id.viewPager).currentItem)
        val page = activity.page<LoginFragment>()
        page.type(R.id.txtEmail, "ann@example.com")
        page.type(R.id.txtPassword, "wrong12")
        page.click(R.id.btnLogin)
        assertEquals("E-mail or password is wrong", ShadowToast.getTextOfLatestToast())
        assertEquals(View.VISIBLE, page.requireView().findViewById<View>(R.id.btnLogin).visibility)
        // A wrong password keeps the screen open.
        assertFalse(activity.isFinishing)

        page.type(R.id.txtPassword, "secret1")
        page.click(R.id.btnLogin)
        val uid = auth.currentUser!!.uid
        assertEquals(FirebaseInstanceId.getInstance().id,
            db.collection("stm_users").document(uid).get().result.getString("app_uuid"))
        assertEquals("login", FirebaseAnalytics.getLoggedEventsForTest().last().name)
        assertEquals(7300, shadowOf(activity).resultCode)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun resetPasswordChecksTheAddressAndSendsTheMail() {
        auth.createUserWithEmailAndPassword("ann@example.com", "secret1")
        auth.signOut()
        val login = openAuth(R.id.btnLogin)
        // Forgot password starts ResetPasswordActivity for a result, which is later fed back to
        // the login activity.
        login.page<LoginFragment>().click(R.id.tvForgotPassword)
        val request = shadowOf(login).nextStartedActivityForResult
        assertEquals(ResetPasswordActivity::class.java.name, request.intent.component!!.className)
        val reset = Robolectric.buildActivity(ResetPasswordActivity::class.java, request.intent).setup().get()
        val email = reset.findViewById<EditText>(R.id.txtEmail)
        val layout = reset.findViewById<TextInputLayout>(R.id.txtInLayoutEmail)
        fun send(text: String) {
            email.setText(text)
            reset.findViewById<View>(R.id.btnSend).performClick()
            ShadowLooper.idleMainLooper()
        }

        send("")
        // Blank and malformed addresses are refused by the form itself, through the layout's
        // error.
        assertEquals("Email cannot be blank!", layout.error)
        send("ann@")
        assertEquals("Email is invalid!", layout.error)
        // no account for it: the service refuses, the button comes back
        send("bob@example.com")
        // The toast says E-mail while the form errors say Email; the texts differ, and both are
        // asserted.
        assertEquals("E-mail is invalid!", ShadowToast.getTextOfLatestToast())
        assertTrue(reset.findViewById<View>(R.id.btnSend).isEnabled)

        send("ann@example.com")
        assertTrue(auth.getSentEmailsForTest().contains("reset:ann@example.com"))
        assertEquals(7301, shadowOf(reset).resultCode)
        assertTrue(reset.isFinishing)
        // Only the reset screen has finished; the login screen waits for its result.
        assertFalse(login.isFinishing)
        // the login screen closes too
        shadowOf(login).receiveResult(request.intent, Activity.RESULT_OK, Intent().putExtra("RESET", true))
        assertTrue(login.isFinishing)
    }
}
