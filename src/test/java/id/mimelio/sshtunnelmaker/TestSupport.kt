/*
 * Shared helpers for the Robolectric tests: waitFor polls a condition while advancing the main
 * looper, and resetApp clears process-wide state after each test.
 */
package id.mimelio.sshtunnelmaker

import android.os.Looper
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import id.mimelio.sshtunnelmaker.db.AppDatabase
import org.junit.Assert.assertTrue
import org.koin.core.context.stopKoin
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Runs the main looper until check holds: Room, the Firebase stand-ins and the services post to it. */
fun waitFor(check: () -> Boolean) {
    // Twenty seconds overall. Each round advances the looper clock by 20 ms and also sleeps 20 ms
    // of real time, so background threads can progress.
    val until = java.lang.System.currentTimeMillis() + 20_000
    while (!check()) {
        assertTrue("timed out", java.lang.System.currentTimeMillis() < until)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        Thread.sleep(20)
    }
}

/** Robolectric keeps statics between tests: Koin, the open database and the in-memory Firebase. */
fun resetApp() {
    stopKoin()
    // The database is closed before the field is nulled, so the next test's App opens a new
    // database instead of reusing this one.
    AppDatabase.instance?.close()
    AppDatabase.instance = null
    FirebaseFirestore.resetForTest()
    FirebaseAuth.resetForTest()
}
