/*
 * Shows one provider's web page in a WebView, with menu actions for saving a screenshot and
 * emailing a broken-page report. onCreate reads the provider id, name and url from the launching
 * intent's extras through LazyNavArgs, logs a visit event, sets up the WebView and loads the url.
 * Taking a screenshot needs the storage permission: if it is missing, the activity asks for it
 * with request code 1050, and onRequestPermissionsResult finishes the save once it is granted.
 * injectCss is static and takes the activity as a parameter, so it can add asset CSS to whatever
 * page that activity's WebView has loaded.
 */
package id.mimelio.sshtunnelmaker

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Environment
import android.util.Base64
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.webkit.WebView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.app.ShareCompat
import app.navargs.LazyNavArgs
import app.sshtunnel.ui.ProgressChromeClient
import app.sshtunnel.ui.SshDownloadListener
import app.sshtunnel.ui.SshWebViewClient
import app.sshtunnel.ui.ViewerArgs
import com.google.firebase.analytics.FirebaseAnalytics
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class WebViewerSSHActivity : AppCompatActivity() {

    /**
     * Exposes the activity itself as a plain field, and the report action passes it to
     * ShareCompat.
     */
    @JvmField val activity: Activity = this
    private lateinit var analytics: FirebaseAnalytics
    /**
     * Set in onCreate, so reading it before onCreate runs throws
     * UninitializedPropertyAccessException.
     */
    lateinit var providerName: String
    private lateinit var providerUrl: String
    private lateinit var providerId: String
    /**
     * Holds the drawing-cache bitmap from the most recent save, and nothing in this class reads it
     * back.
     */
    private var lastScreenshot: Bitmap? = null

    fun findCachedView(id: Int): View? = findViewById(id)

    /**
     * Callers must hold WRITE_EXTERNAL_STORAGE before calling this, which the menu handler and
     * permission callback both check.
     */
    private fun saveScreenshot() {
        val ssh = findViewById<WebView>(R.id.webSSH)

        // Uses the root view rather than the WebView, so the capture covers the whole window,
        // including the action bar.
        ssh.rootView.isDrawingCacheEnabled = true
        val bitmap = ssh.rootView.drawingCache
        lastScreenshot = bitmap

        val bos = ByteArrayOutputStream()
        // Compresses to JPEG at quality 40 in memory first, so the file is written in a single
        // call later.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 40, bos)
        val path = Environment.getExternalStorageDirectory().absolutePath + "/STM/Screenshots/"
        val directory = File(path)

        // mkdirs creates both the STM and Screenshots levels when neither exists.
        if (!directory.exists())
            directory.mkdirs()


        // The name only goes down to the second, so two saves within one second get the same file
        // name and the second overwrites the first.
        val imageName = "IMG_" + SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(Calendar.getInstance().time)
        val file = File(Environment.getExternalStorageDirectory().toString() + "/STM/Screenshots/" + imageName + ".jpg")
        // Any failure while creating or writing the file, including a directory that mkdirs could
        // not create, ends in the failure toast.
        try {
            file.createNewFile()
            val fo = FileOutputStream(file)
            fo.use { fo.write(bos.toByteArray()) }
            Toast.makeText(
                baseContext,
                """
         Screenshot saved successfully!
         ${file.absolutePath}
         """.trimIndent(), Toast.LENGTH_LONG
            ).show()
        } catch (e: Exception) {
            Toast.makeText(baseContext, "Failed to save Screenshot!", Toast.LENGTH_LONG).show()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_viewer_ssh)

        // arguments are read lazily from the extras of the launching intent
        val args by LazyNavArgs(ViewerArgs::class) {
            // The arguments are read at their first access, which comes right away in the next
            // statement. A missing intent or missing extras throws IllegalStateException there,
            // during onCreate.
            val activityIntent: Intent = intent ?: throw IllegalStateException("Activity $this has a null Intent")
            activityIntent.extras ?: throw IllegalStateException("Activity $this has null extras in $activityIntent")
        }
        providerId = args.id
        providerName = args.name
        providerUrl = args.url

        analytics = FirebaseAnalytics.getInstance(this)
        val params = Bundle().apply {
            putString("provider_name", providerName)
        }
        // Each time onCreate runs, including after a recreation, one web_visit event is logged
        // with the provider name.
        analytics.logEvent("web_visit", params)

        supportActionBar?.apply {
            title = providerName
            setDisplayHomeAsUpEnabled(true)
            setBackgroundDrawable(ColorDrawable(Color.WHITE))
        }

        // These settings and clients are set before loadUrl, so the first page load already runs
        // with JavaScript and with the custom clients.
        findViewById<WebView>(R.id.webSSH).settings.javaScriptEnabled = true
        findViewById<WebView>(R.id.webSSH).settings.setSupportZoom(true)
        findViewById<WebView>(R.id.webSSH).webChromeClient = ProgressChromeClient(this)
        findViewById<WebView>(R.id.webSSH).webViewClient = SshWebViewClient(this)
        findViewById<WebView>(R.id.webSSH).setDownloadListener(SshDownloadListener(this))
        findViewById<WebView>(R.id.webSSH).loadUrl(providerUrl)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_webview_ssh, menu)
        return true
    }

    /**
     * Back steps through the WebView's history first, and it only falls through to the default
     * handling when there is no earlier page.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // go to previous page in web history if user pressed the back button
        if (keyCode == KeyEvent.KEYCODE_BACK && findViewById<WebView>(R.id.webSSH).canGoBack()) {
            findViewById<WebView>(R.id.webSSH).goBack()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    companion object {

        // method for injecting CSS from Assets
        @JvmStatic
        fun injectCss(activity: WebViewerSSHActivity, css: String) {
            try {
                val input = activity.assets.open(css)
                val buffer = ByteArray(input.available())
                input.read(buffer)
                input.close()

                val encoded = Base64.encodeToString(buffer, Base64.NO_WRAP)
                activity.findViewById<WebView>(R.id.webSSH).loadUrl("javascript:(function() {" +
                        "var parent = document.getElementsByTagName('head').item(0);" +
                        "var style = document.createElement('style');" +
                        "style.type = 'text/css';" +
                        "style.innerHTML = window.atob('$encoded');" +
                        "parent.appendChild(style)" +
                        "})()")
            } catch (e: Exception) {

            }

        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle item selection
        return when (item.itemId) {
            R.id.action_web_screenshot -> {
                // If the system says a rationale should be shown, only a toast appears and no
                // permission request is made. Otherwise the permission is requested with code
                // 1050.
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
                        Toast.makeText(baseContext, "Sorry, we need the Storage Permission to do that!", Toast.LENGTH_LONG).show()
                    else
                        ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 1050)
                } else {
                    saveScreenshot()
                }
                true
            }
            R.id.action_web_report_broken_page -> {
                // Opens a chooser of email apps, with the provider name in the body to identify
                // the page.
                val shareIntent = ShareCompat.IntentBuilder.from(activity)
                shareIntent.setType("message/rfc822")
                shareIntent.addEmailTo("feedback@app.example")
                shareIntent.setSubject("Report Broken Page")
                shareIntent.setText("SSH Provider: $providerName")
                shareIntent.setChooserTitle("Choose App to send email").startChooser()

                true
            }
            // The up arrow closes this activity instead of navigating up.
            android.R.id.home -> {
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            // Matches the request code used by the screenshot action. grantResults is empty when
            // the request is cancelled, which takes the toast branch.
            1050 -> {
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    saveScreenshot()
                } else {
                    Toast.makeText(baseContext, "Sorry, we need the Storage Permission to do that!", Toast.LENGTH_LONG).show()
                }
            }
        }
    }
}
