package id.mimelio.sshtunnelmaker.ui.sshtunnel.profilechooser.local

import android.content.Intent
import android.view.View
import android.widget.PopupMenu
import app.drawer.local.LocalProfileAdapter
import id.mimelio.sshtunnelmaker.R
import id.mimelio.sshtunnelmaker.ui.sshtunnel.localprofileeditor.LocalProfileEditorActivity
import app.sshtunnel.ui.ActiveProfile
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Click listener for the more button of a profile item in LocalFragment's RecyclerView.
 * Shows a popup menu to edit or delete the profile.
 */
class LocalProfileItemMenuListener(
    private val adapter: LocalProfileAdapter,
    private val holder: LocalProfileAdapter.LocalProfileViewHolder,
    private val position: Int,
    private val profileId: String
) : View.OnClickListener
{
    override fun onClick(view: View) {
        // Anchored to the holder's more button, not to the clicked view.
        val popUp = PopupMenu(view.context, holder.moreButton)
        popUp.inflate(R.menu.menu_context_profile_chooser_local)
        popUp.setOnMenuItemClickListener {
            when(it.itemId) {
                R.id.menu_context_delete -> {
                    // Read here, on the main thread, where the list observer refreshes the list.
                    val deletedProfile = adapter.profiles[position]
                    // Runs on the IO dispatcher to keep the database call off the main thread. The
                    // scope is not tied to any lifecycle, so the work outlives the popup.
                    CoroutineScope(Dispatchers.IO).launch {
                        adapter.repository.value.dao.delete(deletedProfile)
                        // the deleted profile is the one passed in as profileId
                        if (deletedProfile.id.toString() == profileId) {
                            ActiveProfile.clear()
                        }
                    }
                    return@setOnMenuItemClickListener false
                }
                R.id.menu_context_edit -> {
                    val editIntent = Intent(view.context, LocalProfileEditorActivity::class.java)
                    editIntent.action = "EDIT"
                    // position was fixed when this listener was built, so it indexes the adapter
                    // list as it was then.
                    editIntent.putExtra("PROFILE", adapter.profiles[position])
                    view.context.startActivity(editIntent)
                    // Returning true marks the menu click as handled.
                    return@setOnMenuItemClickListener true
                }
                else -> return@setOnMenuItemClickListener false
            }
        }
        popUp.show()
    }
}
