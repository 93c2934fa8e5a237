package id.mimelio.sshtunnelmaker

import android.app.Application
import android.content.SharedPreferences
import androidx.preference.PreferenceManager
import com.google.firebase.analytics.FirebaseAnalytics

class App : Application() {

    override fun onCreate() {
        super.onCreate()
        defaultPreferences = PreferenceManager.getDefaultSharedPreferences(this)
        firebaseAnalytics = FirebaseAnalytics.getInstance(this)
    }

    companion object {
        // The app's default shared preferences, read by the screens and the services
        @JvmStatic
        lateinit var defaultPreferences: SharedPreferences

        @JvmStatic
        lateinit var firebaseAnalytics: FirebaseAnalytics
    }
}
