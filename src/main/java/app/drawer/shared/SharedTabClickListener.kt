/*
 * Marks the tapped shared profile as active under the "shared_with_me" source. It then checks the
 * row's radio button and finishes the activity.
 */
package app.drawer.shared

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import app.sshtunnel.ui.ActiveProfile

class SharedTabClickListener (
    private val adapter: ProfileAdapter,
    private val position: Int,
    private val holder: ProfileViewHolder
) : View.OnClickListener {

    override fun onClick(view: View?) {
        ActiveProfile.store(adapter.profiles[position]["id"].toString(), adapter.profiles[position]["name"].toString(), "shared_with_me" )
        holder.radioSelected.isChecked = true
        (view!!.context as AppCompatActivity).finish()
    }
    
}
