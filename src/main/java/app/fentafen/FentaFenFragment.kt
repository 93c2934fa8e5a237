/*
 * Shows the SSH providers kept in the local database as a list of logos and names, and keeps that
 * list current with the copy in Firestore. The view model comes from Koin. The fragment observes
 * its stored providers and redraws the adapter on each change. It also passes each stored version
 * to checkVersion, whose callbacks may rewrite the stored list, and that change flows back through
 * the first observer.
 */
package app.fentafen

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.data.entity.SshProvider
import com.bumptech.glide.Glide
import id.mimelio.sshtunnelmaker.R
import org.koin.androidx.viewmodel.ext.android.viewModel

// The SSH providers tab
class FentaFenFragment : Fragment() {

    private val viewModel: ProvidersViewModel by viewModel()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_fentafen, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val adapter = ProvidersAdapter()
        val rvProviders = view.findViewById<RecyclerView>(R.id.rvProviders)
        rvProviders.layoutManager = LinearLayoutManager(requireContext())
        rvProviders.adapter = adapter
        // The list shows the providers kept in Room, in their order
        viewModel.sshProviderRepository.providers.observe(viewLifecycleOwner, Observer {
            // sortedBy is stable, so equal orders keep the database's order: orders 2, 1, 1 put
            // the two 1s first, as they came.
            adapter.providers = it.sortedBy { provider -> provider.order }
            // The whole list is replaced, so every row is rebound.
            adapter.notifyDataSetChanged()
        })
        // Each stored version is checked against Firestore's
        viewModel.version.observe(viewLifecycleOwner, Observer { viewModel.checkVersion(it) })
    }

    class ProvidersAdapter : RecyclerView.Adapter<ProvidersAdapter.ViewHolder>() {
        var providers: List<SshProvider> = emptyList()

        class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val imgLogo: ImageView = view.findViewById(R.id.imgLogo)
            val txtName: TextView = view.findViewById(R.id.txtName)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
            ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_row_provider, parent, false))

        override fun getItemCount(): Int = providers.size

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val provider = providers[position]
            holder.txtName.text = provider.name
            // Glide.with on the view ties the load to the view's lifetime, and into on a reused
            // row drops the load of the provider it showed before.
            Glide.with(holder.imgLogo).load(provider.logo).into(holder.imgLogo)
            holder.itemView.setOnClickListener(ProviderClickListener(provider))
        }
    }
}
