/*
 * Tests the activity that shows a provider's web page. One path goes through the real providers
 * tab: it clicks the first row and builds the activity from the intent that click recorded. The
 * open helper builds the activity directly with the same extras. The checks cover the loaded URL
 * and title, an analytics event, the progress bar, stylesheet injection after the page finishes,
 * the report menu's email chooser, and the error path.
 */
package id.mimelio.sshtunnelmaker

import android.content.Intent
import android.os.Bundle
import android.util.Base64
import android.view.View
import android.webkit.WebView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.firestore.FirebaseFirestore
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The provider web viewer. */
@RunWith(RobolectricTestRunner::class)
class WebViewerSSHTest {

    @After
    fun tearDown() = resetApp()

    // the viewer started as the providers tab's nav action starts it: the arguments in the extras
    private fun open(name: String): WebViewerSSHActivity {
        // id, name and url are the extras the viewer reads; name is what appears in the title and
        // in the report text.
        val args = Bundle().apply { putString("id", "b"); putString("name", name); putString("url", "http://127.0.0.1/b") }
        val intent = Intent(RuntimeEnvironment.getApplication(), WebViewerSSHActivity::class.java).putExtras(args)
        return Robolectric.buildActivity(WebViewerSSHActivity::class.java, intent).setup().get()
    }

    @Test
    fun tappingAProviderOpensItsPageWithItsTitleAndStylesheet() {
        val firestore = FirebaseFirestore.getInstance()
        firestore.collection("stm_versions").document("v").set(mapOf("name" to "ssh_providers", "number" to 1))
        firestore.collection("stm_providers").document("b").set(mapOf("name" to "SkySSH", "url" to "http://127.0.0.1/b", "order" to 1))
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.fragment_ssh_providers
        waitFor { (main.findViewById<RecyclerView>(R.id.rvProviders)?.childCount ?: 0) > 0 }
        // The click only records a start intent on MainActivity, and the viewer is then built from
        // that intent.
        main.findViewById<RecyclerView>(R.id.rvProviders).getChildAt(0).performClick()
        val viewer = Robolectric.buildActivity(WebViewerSSHActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        val web = viewer.findViewById<WebView>(R.id.webSSH)
        assertEquals("http://127.0.0.1/b", shadowOf(web).lastLoadedUrl)
        assertEquals("SkySSH", viewer.supportActionBar!!.title)
        // last() is the most recently logged event, which is the one logged when the viewer
        // opened.
        assertEquals("web_visit", FirebaseAnalytics.getLoggedEventsForTest().last().name)

        // progress hides the bar at 100; the finished page gets the provider's stylesheet
        web.webChromeClient!!.onProgressChanged(web, 100)
        assertEquals(View.GONE, viewer.findViewById<View>(R.id.progressBar).visibility)
        // The page-finished callback is invoked directly; afterwards the last loaded URL must
        // contain the stylesheet's Base64 text without line breaks.
        web.webViewClient.onPageFinished(web, "http://127.0.0.1/b")
        // style_skyssh.css belongs to the provider named SkySSH. The asset is read here only to
        // build the expected string.
        val css = viewer.assets.open("css/style_skyssh.css").readBytes()
        assertTrue(shadowOf(web).lastLoadedUrl.contains(Base64.encodeToString(css, Base64.NO_WRAP)))
    }

    @Test
    fun reportItemStartsTheEmailChooser() {
        val viewer = open("Beta")
        // clickMenuItem calls the activity's menu handler directly, without showing the menu.
        shadowOf(viewer).clickMenuItem(R.id.action_web_report_broken_page)
        val chooser = shadowOf(viewer).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser wraps the actual mail intent under EXTRA_INTENT.
        val mail = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // The message/rfc822 type limits the chooser to mail apps.
        assertEquals("message/rfc822", mail.type)
        assertEquals("SSH Provider: Beta", mail.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun pageErrorShowsToastAndBlanksThePage() {
        val viewer = open("Beta")
        val web = viewer.findViewById<WebView>(R.id.webSSH)
        // The error callback is called directly with a failing description and URL; no network
        // request is made.
        web.webViewClient.onReceivedError(web, -2, "net::ERR_NAME_NOT_RESOLVED", "http://127.0.0.1/b")
        assertEquals("Oh no! net::ERR_NAME_NOT_RESOLVED", ShadowToast.getTextOfLatestToast())
        // An empty data string in the last loadData call shows that the error replaced the page
        // content.
        assertEquals("", shadowOf(web).lastLoadData.data)
    }
}
