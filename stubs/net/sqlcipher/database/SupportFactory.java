/*
 * Stand-in for net.sqlcipher.database.SupportFactory (android-database-sqlcipher: served, but its
 * native library cannot load on the JVM). The passphrase is accepted and IGNORED: databases are
 * opened unencrypted by androidx.sqlite's FrameworkSQLiteOpenHelperFactory.
 */
package net.sqlcipher.database;

import androidx.annotation.NonNull;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory;

public class SupportFactory implements SupportSQLiteOpenHelper.Factory {
    private final SupportSQLiteOpenHelper.Factory delegate = new FrameworkSQLiteOpenHelperFactory();

    /**
     * The passphrase array is left untouched, whereas the library zeroes it after opening by
     * default.
     */
    public SupportFactory(byte[] passphrase) {
    }

    @NonNull
    @Override
    public SupportSQLiteOpenHelper create(@NonNull SupportSQLiteOpenHelper.Configuration configuration) {
        return delegate.create(configuration);
    }
}
