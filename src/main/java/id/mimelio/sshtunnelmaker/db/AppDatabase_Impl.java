/*
 * Builds the Room database for four tables. createOpenHelper connects a RoomOpenHelper, driven by
 * the AppDatabaseSchema delegate at version 1, to the configured SQLite open helper factory. The
 * invalidation tracker watches those same tables. The delegate calls back through getCallbacks and
 * onDatabaseOpened, so the open handle and its tracker are set only once the delegate reports the
 * open. The DAO is created lazily on first request.
 */
package id.mimelio.sshtunnelmaker.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.data.dao.LocalProfileDao;
import app.data.dao.MaintenanceDao;
import app.data.dao.OptionDao;
import app.data.dao.SshProviderDao;
import app.data.dao.VersionDaoImpl;
import app.db.schema.AppDatabaseSchema;

import java.util.List;

public final class AppDatabase_Impl extends AppDatabase {
  public volatile OptionDao optionDao;

  public volatile SshProviderDao sshProviderDao;

  public volatile LocalProfileDao localProfileDao;

  public volatile MaintenanceDao maintenanceDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Both identity-hash arguments carry the same value, and the schema delegate is told the
    // database is at version 1.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new AppDatabaseSchema(this, 1), "6453ec6fd339ca93f0260fc5486456ab", "6453ec6fd339ca93f0260fc5486456ab");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // These table names must match the ones cleared below, or observers of a table will not be
    // told of its changes.
    return new InvalidationTracker(this, "versions", "ssh_providers", "local_profiles", "options");
  }

  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The four deletes share one transaction, so a failure partway through rolls all of them
      // back.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `versions`");
      _db.execSQL("DELETE FROM `ssh_providers`");
      _db.execSQL("DELETE FROM `local_profiles`");
      _db.execSQL("DELETE FROM `options`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The checkpoint and VACUUM run in finally, so they happen even after a failed delete.
      // VACUUM is skipped while a caller's outer transaction is still open, because SQLite refuses
      // VACUUM inside a transaction.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  // The schema delegate lives in its own class: it reaches RoomDatabase's protected callbacks
  // and open-state through these two.
  public List<Callback> getCallbacks() {
    return mCallbacks;
  }

  public void onDatabaseOpened(SupportSQLiteDatabase _db) {
    // Stores the handle and starts the invalidation tracker on it. Until this runs, table-change
    // tracking is not set up.
    mDatabase = _db;
    internalInitInvalidationTracker(_db);
  }

  @Override
  public OptionDao optionDao() {
    if (optionDao != null) {
      return optionDao;
    } else {
      // Double-checked locking on the volatile field: the unlocked read serves the common case,
      // and the second check inside the lock stops two threads from each creating an instance.
      synchronized(this) {
        if(optionDao == null) {
          optionDao = new VersionDaoImpl(this);
        }
        return optionDao;
      }
    }
  }
}
