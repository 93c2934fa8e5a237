/*
 * Builds the encrypted Room database once per process and returns the same instance on every later
 * call. Double-checked locking on the AppDatabase class guards creation, and the result is cached
 * in AppDatabase.instance. It passes a SQLCipher SupportFactory as the open helper, so database
 * files are read and written through SQLCipher with the given passphrase.
 */
package id.mimelio.sshtunnelmaker.di

import android.content.Context
import androidx.room.Room
import id.mimelio.sshtunnelmaker.db.AppDatabase
import net.sqlcipher.database.SQLiteDatabase
import net.sqlcipher.database.SupportFactory
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object AppDatabaseDefinition : Function2<Scope, DefinitionParameters, AppDatabase> {

    override fun invoke(scope: Scope, parameters: DefinitionParameters): AppDatabase {
        val context = scope.get<Context>()
        // A fast path with no lock; only callers that see null contend for the monitor.
        if (AppDatabase.instance == null) {
            synchronized(AppDatabase::class) {
                // Another thread may have built it while this one waited for the lock.
                if (AppDatabase.instance != null) return AppDatabase.instance!!
                val dbKey = "db-passphrase-placeholder".toCharArray()
                // SQLiteDatabase.getBytes turns the passphrase chars into the byte key that
                // SupportFactory uses to open the database.
                val factory = SupportFactory(SQLiteDatabase.getBytes(dbKey))
                // The builder uses the file name "sshtm" and the application context, which is
                // longer-lived than an activity. It rebuilds tables on a version change that has
                // no migration, and attaches roomCallback so a newly created file gets its seed
                // row.
                AppDatabase.instance =
                    Room.databaseBuilder(
                        context.applicationContext,
                        AppDatabase::class.java,
                        "sshtm"
                    )
                        .openHelperFactory(factory)
                        .fallbackToDestructiveMigration()
                        .addCallback(AppDatabase.roomCallback)
                        .build()
            }
        }

        return AppDatabase.instance!!
    }
}
