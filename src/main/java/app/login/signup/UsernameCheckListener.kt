package app.login.signup

import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.firestore.DocumentSnapshot

internal class UsernameCheckListener(private val form: SignUpRequest) :
    OnSuccessListener<DocumentSnapshot> {

    override fun onSuccess(documentSnapshot: DocumentSnapshot) {
        // The "username" field must hold a list; if it is absent or another type, this cast
        // throws.
        val listUsers = documentSnapshot.get("username") as java.util.ArrayList<*>
        if (listUsers.contains(form.username)) {
            form.presenter.getView()!!.showError("Username already exist!")
        } else {
            // An account is created only for an unlisted name; both callbacks get this listener.
            form.presenter.getAuth().createUserWithEmailAndPassword(form.email!!, form.password!!)
                .addOnSuccessListener(RegisterUserSaver(this@UsernameCheckListener))
                .addOnFailureListener(RegisterErrorListener(this@UsernameCheckListener))
        }
    }
}
