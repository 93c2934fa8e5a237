/*
 * On a tap, records the local profile at this position as the active one with the source "local".
 * It then ticks the row's radio button and finishes the activity holding the view.
 */
package app.drawer.local

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import app.drawer.local.LocalProfileAdapter.LocalProfileViewHolder
import app.sshtunnel.ui.ActiveProfile

class LocalTabClickListener (
    private val adapter: LocalProfileAdapter,
    private val position: Int,
    private val holder: LocalProfileViewHolder
) : View.OnClickListener {

    override fun onClick(view: View?) {
        ActiveProfile.store(adapter.profiles[position].id.toString(), adapter.profiles[position].name, "local" )
        holder.selectedRadio.isChecked = true
        (view!!.context as AppCompatActivity).finish()
    }
    
}
