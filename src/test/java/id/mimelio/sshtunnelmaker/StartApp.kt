/*
 * Runs the app's start-up chain the way the launcher would and renders the final screen to a PNG
 * for inspection. It asks the package manager for the launch intent and builds that activity. It
 * then idles the main looper until the activity records a next started activity or five seconds
 * pass, and repeats with each new intent. An optional system property selects a bottom navigation
 * tab first. The decor view is then drawn into a bitmap and written to target/start.png.
 */
package id.mimelio.sshtunnelmaker

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.robolectric.RuntimeEnvironment
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import java.io.File

/**
 * Starts the app under Robolectric as Android would: the manifest's launcher activity, then each
 * activity it starts, and saves the last screen to target/start.png. Run it with
 * `mvn test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false`; not part of the test suite.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartApp {

    @Test
    fun start() {
        val context = RuntimeEnvironment.getApplication()
        var intent: Intent? = context.packageManager.getLaunchIntentForPackage(context.packageName)
        var activity: Activity? = null
        while (intent != null) {
            // The intent carries an explicit component whose class name Class.forName loads;
            // asSubclass throws if that class is not an Activity.
            val cls = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
            activity = Robolectric.buildActivity(cls, intent).setup().get()
            // follow the activity that this one starts, if any, within a few seconds
            intent = null
            val until = java.lang.System.currentTimeMillis() + 5_000
            while (intent == null && java.lang.System.currentTimeMillis() < until) {
                ShadowLooper.idleMainLooper()
                // nextStartedActivity consumes the recorded intent. Null means nothing was started
                // yet, so the loop sleeps and idles again until the deadline.
                intent = shadowOf(activity).nextStartedActivity
                if (intent == null) Thread.sleep(50)
            }
        }
        // -Dstart.tab=<bottom navigation item id>, e.g. fragment_my_ip: open that tab, let it work 5 s
        java.lang.System.getProperty("start.tab")?.let { tab ->
            activity!!.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId =
                activity.resources.getIdentifier(tab, "id", activity.packageName)
            // The selected tab gets five seconds of looper time for its work before the capture.
            val until = java.lang.System.currentTimeMillis() + 5_000
            while (java.lang.System.currentTimeMillis() < until) { ShadowLooper.idleMainLooper(); Thread.sleep(50) }
        }
        val root = activity!!.window.decorView
        // A view that has not been laid out reports a width or height of 0, which createBitmap
        // rejects. The size is therefore floored at 720 by 1280, the configured 360x640 dp screen
        // at xhdpi's factor of 2.
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(720), root.height.coerceAtLeast(1280), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val out = File("target/start.png")
        // PNG is lossless, so the quality value of 100 has no effect.
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("${activity.javaClass.name} shown, screen saved to ${out.absolutePath}")
    }
}
