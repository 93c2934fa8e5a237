/*
 * Handles a tap on a profile row in the my-account tab. It stores that row's id and name as the
 * active profile with the "my_account" source, checks its radio button and closes the hosting
 * activity.
 */
package app.drawer.account

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import app.drawer.account.MyAccountAdapter.MyAccountViewHolder
import app.sshtunnel.ui.ActiveProfile

class MyAccountTabClickListener (
    private val adapter: MyAccountAdapter,
    private val position: Int,
    private val holder: MyAccountViewHolder
) : View.OnClickListener {

    override fun onClick(view: View?) {
        ActiveProfile.store(adapter.profiles[position]["id"].toString(), adapter.profiles[position]["name"].toString(), "my_account" )
        holder.selectedRadio.isChecked = true
        (view!!.context as AppCompatActivity).finish()
    }
    
}
