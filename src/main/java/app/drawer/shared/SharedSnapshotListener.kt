/*
 * Keeps the profile list view model in step with a Firestore query. Each snapshot clears
 * profileList, adds one map per document holding id, name and file as strings, and then posts the
 * list to the profiles LiveData. Errors are printed and otherwise ignored.
 */
package app.drawer.shared

import com.google.firebase.firestore.EventListener
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.QuerySnapshot

class SharedSnapshotListener(
    private val owner: ProfileListViewModel
) : EventListener<QuerySnapshot> {
    override fun onEvent(querySnapshot: QuerySnapshot?, error: FirebaseFirestoreException?) {
        if (error != null) {
            error.printStackTrace()
        }
        else if (querySnapshot != null){
            owner.profileList.clear()
            for (document in querySnapshot){
                val extras = HashMap<String, Any>()
                owner.extras = extras
                extras["id"] = document.id
                extras["name"] = document.get("name").toString()
                extras["file"] = document.get("file").toString()
                owner.profileList.add(extras)
            }
            // The same list object is assigned each time, so observers receive its refilled
            // contents.
            owner.profiles.value = owner.profileList
        }
    }
}
