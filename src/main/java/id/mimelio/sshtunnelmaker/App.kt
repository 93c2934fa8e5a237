/*
 * Sets up process-wide state when the app starts: the default shared preferences and the analytics
 * instance, held in companion fields, and the Koin container.
 */
package id.mimelio.sshtunnelmaker

import android.app.Application
import android.content.SharedPreferences
import androidx.preference.PreferenceManager
import app.di.DiModules
import com.google.firebase.analytics.FirebaseAnalytics
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin

class App : Application() {

    override fun onCreate() {
        super.onCreate()
        // These fields are assigned before anything else here; they are lateinit, so reading
        // either before onCreate throws.
        defaultPreferences = PreferenceManager.getDefaultSharedPreferences(this)
        firebaseAnalytics = FirebaseAnalytics.getInstance(this)
        // The database, repositories and view models the screens inject
        startKoin {
            androidContext(this@App)
            modules(DiModules.dbModule, DiModules.repositoryModule, DiModules.uiModule)
        }
    }

    companion object {
        // The app's default shared preferences, read by the screens and the services
        @JvmStatic
        lateinit var defaultPreferences: SharedPreferences

        @JvmStatic
        lateinit var firebaseAnalytics: FirebaseAnalytics
    }
}
