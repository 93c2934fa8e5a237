/*
 * Builds the navigation action from the providers tab to the web view, carrying a provider's id,
 * name and URL as string arguments under the keys "id", "name" and "url".
 */
package app.fentafen

import android.os.Bundle
import androidx.navigation.NavDirections
import id.mimelio.sshtunnelmaker.R

/**
 * Only the companion's factory creates actions, and callers see them only as NavDirections.
 */
class FentaFenFragmentDirections private constructor() {
    private data class ActionSshTabToWebview(val id: String, val name: String, val url: String) : NavDirections {
        override fun getActionId(): Int = R.id.action_ssh_tab_to_webview

        override fun getArguments(): Bundle {
            val result = Bundle()
            result.putString("id", this.id)
            result.putString("name", this.name)
            result.putString("url", this.url)
            return result
        }
    }

    companion object {
        fun actionSshTabToWebview(id: String, name: String, url: String): NavDirections =
            ActionSshTabToWebview(id, name, url)
    }
}
