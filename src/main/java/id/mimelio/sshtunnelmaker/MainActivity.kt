/*
 * Hosts the app's tabs: a navigation host fragment driven by a bottom navigation bar.
 */
package id.mimelio.sshtunnelmaker

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.ui.setupWithNavController
import com.google.android.gms.ads.InterstitialAd
import com.google.android.material.bottomnavigation.BottomNavigationView

class MainActivity : AppCompatActivity() {

    // Shown by the providers list before it opens a provider, once loaded
    lateinit var interstitialAd: InterstitialAd

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // The ad is only created here, not loaded; the field is lateinit, so reading it before
        // onCreate throws.
        interstitialAd = InterstitialAd(this)

        // Bottom navigation over the tabs of the nav graph
        val navHost = supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        // Selecting a menu item navigates to the destination with the same id, which is how the
        // tests reach the Me tab by setting selectedItemId.
        findViewById<BottomNavigationView>(R.id.nav_view).setupWithNavController(navHost.navController)
    }
}
