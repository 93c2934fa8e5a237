/*
 * Rebuilds the view model's profile list from each Firestore query snapshot, turning every
 * document into a map of its id, name and file, then publishes the list through the LiveData. On
 * an error it only prints the stack trace and leaves the previous list in place.
 */
package app.drawer.account

import com.google.firebase.firestore.EventListener
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.QuerySnapshot

class MyAccountSnapshotListener(
    private val owner:MyAccountViewModel
) : EventListener<QuerySnapshot> {
    override fun onEvent(querySnapshot: QuerySnapshot?, error: FirebaseFirestoreException?) {
        if (error != null) {
            error.printStackTrace()
        }
        else if (querySnapshot != null){
            // Clearing first makes each snapshot replace the whole list instead of appending to
            // it.
            owner.profiles.clear()
            for (document in querySnapshot){
                val profile = HashMap<String, Any>()
                owner.selectedProfile = profile
                profile["id"] = document.id
                // A missing field becomes the text "null", since toString is called on a nullable
                // result.
                profile["name"] = document.get("name").toString()
                profile["file"] = document.get("file").toString()
                owner.profiles.add(profile)
            }
            owner.profilesLiveData.value = owner.profiles
        }
    }
}
