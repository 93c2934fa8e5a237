/*
 * Second step of sign-up. It checks the chosen username against the reserved list in a Firestore
 * document and, when the name is not in that list, creates the account with the form's email and
 * password.
 */
package app.login.signup

import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.firestore.DocumentSnapshot

internal class ReservedUsernameListener(@JvmField val form: UsernameQueryListener) :
    OnSuccessListener<DocumentSnapshot> {

    override fun onSuccess(documentSnapshot: DocumentSnapshot) {
        // The "username" field must hold a list; if it is absent or another type, this cast
        // throws.
        val listUsers = documentSnapshot.get("username") as java.util.ArrayList<*>
        // contains compares with equals, so the match is exact and case-sensitive: a list holding
        // admin does not refuse Admin.
        if (listUsers.contains(form.username)) {
            form.presenter.setLoading(false)
            form.presenter.getModel()!!.showError("Username already exist!")
        } else {
            // An account is created only for an unlisted name; both callbacks get this listener.
            form.presenter.auth.createUserWithEmailAndPassword(form.email!!, form.password!!)
                .addOnSuccessListener(RegisterUserSaver(this@ReservedUsernameListener))
                .addOnFailureListener(RegisterErrorListener(this@ReservedUsernameListener))
        }
    }
}
