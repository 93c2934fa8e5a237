/*
 * Handles a tap on a provider item by showing the activity's interstitial ad if one is loaded,
 * then navigating to the web view with the provider's id, name and url.
 */
package app.fentafen

import android.view.View
import androidx.navigation.Navigation
import app.data.entity.SshProvider
import id.mimelio.sshtunnelmaker.MainActivity

internal class ProviderClickListener(private val provider: SshProvider) : View.OnClickListener {

    override fun onClick(view: View) {
        // Assumes the view's context is MainActivity; any other context throws ClassCastException.
        val activity = view.getContext() as MainActivity

        // Navigation below runs whether or not the ad was shown.
        if (activity.interstitialAd.isLoaded()) {
            activity.interstitialAd.show()
        }
        val action = FentaFenFragmentDirections.actionSshTabToWebview(
            provider.id,
            provider.name,
            provider.url
        )
        Navigation.findNavController(view).navigate(action)
    }
}
