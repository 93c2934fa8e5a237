/*
 * Declares the Room database and holds the process-wide instance that AppDatabaseDefinition builds
 * under a lock, exposing the option DAO. When the schema is first created, roomCallback seeds one
 * Version row named "ssh_providers" on a background thread.
 */
package id.mimelio.sshtunnelmaker.db

import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteDatabase
import app.data.dao.OptionDao
import app.data.entity.Version
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Room generates the concrete subclass; the DI definitions cast to AppDatabase_Impl to reach DAO
 * fields that this class does not declare.
 */
abstract class AppDatabase : RoomDatabase() {
    abstract fun optionDao(): OptionDao

    companion object {
        @Volatile
        var instance: AppDatabase? = null

        /**
         * Registered through addCallback, so onCreate runs only when the database file is created,
         * not on later opens.
         */
        val roomCallback: RoomDatabase.Callback = object : RoomDatabase.Callback() {
            override fun onCreate(db: SupportSQLiteDatabase) {
                super.onCreate(db)
                // Inserts the initial "ssh_providers" entry once the database is created
                val optionDao = instance?.optionDao()
                // The insert runs on Dispatchers.IO because onCreate must not block on database
                // I/O.
                GlobalScope.launch(Dispatchers.IO) {
                    optionDao?.insert(
                        Version(
                            "hojt0LpOtB",
                            "ssh_providers",
                            0
                        )
                    )
                }
            }
        }
    }

}
