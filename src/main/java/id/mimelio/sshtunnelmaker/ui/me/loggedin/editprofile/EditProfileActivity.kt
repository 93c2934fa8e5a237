/*
 * Shows a profile-editing screen for the signed-in user. onCreate sets up the toolbar's close icon
 * and save menu item through listener objects that receive this activity, and adds input
 * validation rules to the name and username fields. It then subscribes to the user's Firestore
 * document through ProfileLoadListener, which also receives this activity. The subscription stays
 * open from onCreate until onDestroy removes it.
 */
package id.mimelio.sshtunnelmaker.ui.me.loggedin.editprofile

import android.os.Bundle
import android.text.InputFilter
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import app.ui.editprofile.listeners.EditProfileBackClickListener
import app.ui.editprofile.listeners.ProfileLoadListener
import app.ui.editprofile.listeners.ProfileSaveMenuListener
import com.basgeekball.awesomevalidation.AwesomeValidation
import com.basgeekball.awesomevalidation.ValidationStyle
import com.basgeekball.awesomevalidation.utility.custom.SimpleCustomValidation
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.ListenerRegistration
import id.mimelio.sshtunnelmaker.R
import java.util.Locale

class EditProfileActivity : AppCompatActivity() {

    /**
     * Both Firebase handles come from the SDK's default instances when the activity object is
     * constructed, before onCreate runs.
     */
    var firebaseAuth = FirebaseAuth.getInstance()
    lateinit var firebaseUser: FirebaseUser
    var firestore = FirebaseFirestore.getInstance()
    lateinit var awesomeValidation: AwesomeValidation


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_profile)

        findViewById<Toolbar>(R.id.toolbar).setNavigationIcon(R.drawable.ic_baseline_close_24)
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener(
            EditProfileBackClickListener(
                this
            )
        )
        findViewById<Toolbar>(R.id.toolbar).inflateMenu(R.menu.menu_editx)
        findViewById<Toolbar>(R.id.toolbar).setOnMenuItemClickListener(
            ProfileSaveMenuListener(
                this
            )
        )


        // The `!!` throws if no user is signed in, so this screen must only be opened while
        // someone is logged in.
        firebaseUser = firebaseAuth.currentUser!!
        firestore = FirebaseFirestore.getInstance()

        awesomeValidation = AwesomeValidation(ValidationStyle.BASIC)
        // The lookahead rejects input made only of whitespace, and `.+` needs at least one
        // character, so "   " fails and " a" passes.
        awesomeValidation.addValidation(
            findViewById<EditText>(R.id.txtName),
            "^(?!\\s*$).+",
            "this field is required"
        )
        // The `*` also accepts an empty string, so empty input is left to the minimum-length rule
        // added next; "a-b" fails here because of the hyphen.
        awesomeValidation.addValidation(
            findViewById<EditText>(R.id.txtUsername),
            "^[a-zA-Z0-9_.]*$",
            "Please use only alphanumeric, underscore, and dot."
        )
        awesomeValidation.addValidation(
            findViewById<EditText>(R.id.txtUsername),
            MinLengthValidator.instance,
            "min. 3 characters length"
        )
        // Assigning the array replaces any filters the field already had, and typed or pasted text
        // is lowercased before it reaches the field.
        findViewById<EditText>(R.id.txtUsername).filters = arrayOf(LowerCaseInputFilter())


        // The document id is the Firebase Auth uid, so each user reads and writes exactly one
        // document in "stm_users".
        userDocument =
            firestore.collection("stm_users")
                .document(firebaseUser.uid)
        // Fires on every change to this document, not only once, until onDestroy removes it.
        profileRegistration = userDocument.addSnapshotListener(
            ProfileLoadListener(
                this
            )
        )


    }

    /**
     * compare measures the whole field text, so "ab" (2) fails and "abc" (3) passes.
     */
    class MinLengthValidator : SimpleCustomValidation {

        companion object {

            /**
             * The validator keeps no state, so one shared instance serves every validation.
             */
            val instance = MinLengthValidator()
        }

        override fun compare(value: String): Boolean {
            return value.length >= 3
        }
    }

    class LowerCaseInputFilter : InputFilter.AllCaps() {
        override fun filter(
            source: CharSequence,
            start: Int,
            end: Int,
            dest: Spanned,
            dstart: Int,
            dend: Int
        ): CharSequence {
            // Only source[start, end) is inserted; its spans (an input method's composing text) are kept.
            val lower = source.subSequence(start, end).toString().lowercase(Locale.getDefault())
            // Lowercasing can change the text's length, and then span offsets from the source
            // would no longer line up, so plain text is returned instead.
            if (source !is Spanned || lower.length != end - start) return lower
            return SpannableString(lower).also { TextUtils.copySpansFrom(source, start, end, null, it, 0) }
        }
    }

    lateinit var userDocument: DocumentReference
    /**
     * Stays null if onCreate never reached addSnapshotListener; the safe call in onDestroy covers
     * that case.
     */
    private var profileRegistration: ListenerRegistration? = null

    override fun onDestroy() {
        super.onDestroy()
        profileRegistration?.remove()
    }
}
