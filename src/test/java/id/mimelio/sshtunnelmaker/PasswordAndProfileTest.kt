/*
 * Runs the change-password and edit-profile activities as the signed-in Me screen starts them.
 * signIn creates and verifies an account with its stm_users document. open() then starts
 * MainActivity on the Me tab, fires a toolbar menu item, and builds the activity from the intent
 * that item started. Typing goes through the EditText fields and saving through the toolbar's save
 * action, and the looper is idled so asynchronous results land before assertions. Outcomes are
 * read from field errors, toasts, the activity's finishing state and result, and Firestore.
 */
package id.mimelio.sshtunnelmaker

import android.app.Activity
import android.widget.EditText
import android.widget.Spinner
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import app.ui.editprofile.listeners.ProfileLoadListener
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.iid.FirebaseInstanceId
import id.mimelio.sshtunnelmaker.ui.me.loggedin.changepassword.ChangePasswordActivity
import id.mimelio.sshtunnelmaker.ui.me.loggedin.editprofile.EditProfileActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

/** Change password and edit profile, opened from the signed-in Me screen's menu. */
@RunWith(RobolectricTestRunner::class)
class PasswordAndProfileTest {
    private val auth get() = FirebaseAuth.getInstance()
    private val db get() = FirebaseFirestore.getInstance()
    private val email = "ann@example.com"

    @After
    fun tearDown() = resetApp()

    private fun signIn(): String {
        auth.createUserWithEmailAndPassword(email, "secret1")
        auth.setEmailVerifiedForTest(email)
        auth.signInWithEmailAndPassword(email, "secret1")
        val uid = auth.currentUser!!.uid
        db.collection("stm_users").document(uid)
            .set(mapOf("name" to "Ann", "username" to "ann", "app_uuid" to FirebaseInstanceId.getInstance().id))
        return uid
    }

    /** Opens the activity the signed-in Me screen's menu item starts. */
    private fun <T : AppCompatActivity> open(cls: Class<T>, item: Int): ActivityController<T> {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.fragment_me
        ShadowLooper.idleMainLooper()
        main.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(item, 0)
        // The activity is built from the intent the menu item started, so its extras reach it.
        val activity = Robolectric.buildActivity(cls, shadowOf(main).nextStartedActivity).setup()
        ShadowLooper.idleMainLooper()
        return activity
    }

    /**
     * Only the listed fields are set, in order; others keep their text. For example, the second
     * type call leaves txtNewPassword at "newpass1".
     */
    private fun Activity.type(vararg fields: Pair<Int, String>) = fields.forEach { findViewById<EditText>(it.first).setText(it.second) }

    private fun Activity.save() {
        findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.action_save, 0)
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun changePasswordChecksCurrentPasswordAndConfirmation() {
        signIn()
        val activity = open(ChangePasswordActivity::class.java, R.id.menu_change_password).get()
        activity.type(R.id.txtCurrentPassword to "secret1", R.id.txtNewPassword to "newpass1", R.id.txtConfirmNewPassword to "newpass2")
        activity.save()
        // A mismatch is reported as the confirmation field's error, not as a toast.
        assertEquals("confirmation password not match", activity.findViewById<EditText>(R.id.txtConfirmNewPassword).error)

        activity.type(R.id.txtCurrentPassword to "wrong12", R.id.txtConfirmNewPassword to "newpass1")
        activity.save()
        assertEquals("Current password is wrong!", ShadowToast.getTextOfLatestToast())
        // A wrong current password leaves the old password working.
        assertTrue(auth.signInWithEmailAndPassword(email, "secret1").isSuccessful)

        activity.type(R.id.txtCurrentPassword to "secret1")
        activity.save()
        assertEquals("Password has been successfully updated!", ShadowToast.getTextOfLatestToast())
        assertTrue(activity.isFinishing)
        // After a successful change only the new password signs in.
        assertFalse(auth.signInWithEmailAndPassword(email, "secret1").isSuccessful)
        assertTrue(auth.signInWithEmailAndPassword(email, "newpass1").isSuccessful)
    }

    @Test
    fun editProfileStoresAndReloadsAndRefusesTakenUsername() {
        val uid = signIn()
        // stm_exceptions/username lists reserved usernames, here "admin". The u0 document takes
        // "bob" for another user.
        db.collection("stm_exceptions").document("username").set(mapOf("username" to listOf("admin")))
        db.collection("stm_users").document("u0").set(mapOf("username" to "bob"))
        val first = open(EditProfileActivity::class.java, R.id.menu_edit_profile)
        var activity = first.get()
        assertEquals("Ann", activity.findViewById<EditText>(R.id.txtName).text.toString())
        // an input method inserts part of its text: only that part goes in, lower-cased
        activity.findViewById<EditText>(R.id.txtUsername).text.replace(0, 0, "xBOBx", 1, 4)
        assertEquals("bobann", activity.findViewById<EditText>(R.id.txtUsername).text.toString())
        // an error from the document's listener leaves the form as it is
        ProfileLoadListener(activity).onEvent(null, FirebaseFirestoreException("offline", FirebaseFirestoreException.Code.NOT_FOUND))

        activity.type(R.id.txtName to "Ann B", R.id.txtUsername to "bob")
        activity.save()
        // A username held by another stm_users document is refused with a toast, and the screen
        // stays open.
        assertEquals("Username already exist!", ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)

        activity.type(R.id.txtUsername to "annb")
        // Spinner position 2 is stored as gender "f", and on reopening it reads back as position
        // 2.
        activity.findViewById<Spinner>(R.id.spinGender).setSelection(2)
        activity.save()
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        // The new name is returned to the caller as the NAME extra of a RESULT_OK result.
        assertEquals("Ann B", shadowOf(activity).resultIntent.getStringExtra("NAME"))
        assertEquals("f", db.collection("stm_users").document(uid).get().result.getString("gender"))
        // closed: it no longer follows the document
        first.destroy()
        db.collection("stm_users").document(uid).update(mapOf("name" to "Ann C"))
        ShadowLooper.idleMainLooper()
        // After destroy, the update to "Ann C" does not reach the form, which keeps "Ann B".
        assertEquals("Ann B", activity.findViewById<EditText>(R.id.txtName).text.toString())
        // The stored name is set back to "Ann B", so the reopened screen can be checked against
        // the saved values.
        db.collection("stm_users").document(uid).update(mapOf("name" to "Ann B"))

        // A freshly opened screen loads name, username and gender from the stored document.
        activity = open(EditProfileActivity::class.java, R.id.menu_edit_profile).get()
        assertEquals("Ann B", activity.findViewById<EditText>(R.id.txtName).text.toString())
        assertEquals("annb", activity.findViewById<EditText>(R.id.txtUsername).text.toString())
        assertEquals(2, activity.findViewById<Spinner>(R.id.spinGender).selectedItemPosition)
    }
}
