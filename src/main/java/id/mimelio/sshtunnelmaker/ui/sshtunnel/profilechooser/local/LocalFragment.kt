/*
 * Shows the local profiles in a vertical list and opens the editor to add a new one. Each emission
 * of the injected view model's profiles LiveData replaces the contents of a shared list that the
 * adapter was built on, then tells the adapter to redraw. The add button starts
 * LocalProfileEditorActivity.
 */
package id.mimelio.sshtunnelmaker.ui.sshtunnel.profilechooser.local

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.drawer.local.LocalProfileAdapter
import app.drawer.local.LocalProfileListViewModel
import com.google.android.material.floatingactionbutton.FloatingActionButton
import id.mimelio.sshtunnelmaker.R
import id.mimelio.sshtunnelmaker.db.entity.LocalProfile
import id.mimelio.sshtunnelmaker.ui.sshtunnel.localprofileeditor.LocalProfileEditorActivity
import org.koin.android.ext.android.inject

/**
 * Displays the saved profiles on a RecyclerView.
 * A FloatingActionButton opens an activity for the user to enter a new profile.
 */
class LocalFragment : Fragment() {
    private val viewModel by inject<LocalProfileListViewModel>()

    private val profiles = arrayListOf<LocalProfile>()
    /**
     * The adapter holds this same list, so it must be changed in place rather than reassigned.
     */
    private val adapter = LocalProfileAdapter(profiles)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.local_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val rvLocal = requireView().findViewById<RecyclerView>(R.id.rvLocal)
        rvLocal.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
        rvLocal.itemAnimator = DefaultItemAnimator()
        rvLocal.adapter = adapter
        // Tied to the view lifecycle, so updates stop when the view is destroyed and resume once
        // it is recreated.
        viewModel.profiles.observe(viewLifecycleOwner, {
            profiles.clear()
            profiles.addAll(it)
            adapter.notifyDataSetChanged()
        })
        val fab = requireView().findViewById<FloatingActionButton>(R.id.fabAdd)
        fab.setOnClickListener {
            val intent = Intent(requireContext(), LocalProfileEditorActivity::class.java)
            // The action string tells the editor which mode to open in; the item menu sends "EDIT"
            // instead.
            intent.action = "ADD"
            startActivity(intent)
        }
    }
}
