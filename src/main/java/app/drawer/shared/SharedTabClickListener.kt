package app.drawer.shared

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import app.sshtunnel.ui.ActiveProfile

class SharedTabClickListener (
    private val host: ProfileAdapter,
    private val position: Int,
    private val tab: ProfileViewHolder
) : View.OnClickListener {

    override fun onClick(view: View?) {
        // Same as the other tabs, but tagged "shared_with_me"; a missing map key becomes the text
        // "null".
        ActiveProfile.store(host.profiles[position]["id"].toString(), host.profiles[position]["name"].toString(), "shared_with_me" )
        tab.radioSelected.isChecked = true
        (view!!.context as AppCompatActivity).finish()
    }
    
}
