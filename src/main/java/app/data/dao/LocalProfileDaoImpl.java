/*
 * Maps LocalProfile objects to rows of the local_profiles table through Room. The constructor
 * builds three statement adapters over one RoomDatabase, and each write method hands its profile
 * to one of them inside a transaction. insert blocks the calling thread, while delete and update
 * run as suspending calls through CoroutinesRoom. Both reads map columns to objects by column
 * name: getAllProfiles wraps that mapping in LiveData that reruns whenever local_profiles changes,
 * and getById runs it once and returns at most one profile. The column order in each SQL string
 * must match the bind positions in its adapter.
 */
package app.data.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import id.mimelio.sshtunnelmaker.db.entity.LocalProfile;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public final class LocalProfileDaoImpl implements LocalProfileDao {
  /**
   * Shared by every adapter and query in this class; all transactions and cursors go through it.
   */
  public final RoomDatabase __db;

  /**
   * Built once per DAO instance, so every insert() call goes through this same adapter object.
   */
  public final EntityInsertionAdapter<LocalProfile> __insertionAdapterOfLocalProfile;

  /**
   * Deletes by id only; no other field of the profile is read.
   */
  public final EntityDeletionOrUpdateAdapter<LocalProfile> __deletionAdapterOfLocalProfile;

  /**
   * Rewrites all nine columns of the row whose id equals the profile's id.
   */
  public final EntityDeletionOrUpdateAdapter<LocalProfile> __updateAdapterOfLocalProfile;

  public LocalProfileDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfLocalProfile = new EntityInsertionAdapter<LocalProfile>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, and SQLite then assigns a new key; any other id
        // is stored as given. For example, a new profile with id 0 gets a fresh id, while one with
        // id 7 is inserted as row 7, and OR ABORT makes that fail if row 7 already exists.
        return "INSERT OR ABORT INTO `local_profiles` (`id`,`name`,`host`,`port`,`username`,`auth_method`,`password`,`private_key`,`passphrase`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LocalProfile value) {
        // Bind positions must follow the column order in createQuery(): 1 is id and 2 to 9 are name through
        // passphrase.
        stmt.bindLong(1, value.id);
        // Precondition: name, host, username and auth_method must be non-null, because the table
        // declares them NOT NULL and a bound NULL aborts the insert.
        if (value.name == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.name);
        }
        if (value.host == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.host);
        }
        // port is a primitive int, so it is always bound and has no null branch.
        stmt.bindLong(4, value.port);
        if (value.username == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.username);
        }
        if (value.authMethod == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.authMethod);
        }
        // password, private_key and passphrase are nullable columns, so a null here is stored as
        // NULL.
        if (value.password == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.password);
        }
        if (value.privateKey == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.privateKey);
        }
        if (value.passphrase == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.passphrase);
        }
      }
    };
    this.__deletionAdapterOfLocalProfile = new EntityDeletionOrUpdateAdapter<LocalProfile>(__db) {
      @Override
      public String createQuery() {
        // If no row has this id, the statement affects zero rows and raises no error.
        return "DELETE FROM `local_profiles` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LocalProfile value) {
        stmt.bindLong(1, value.id);
      }
    };
    this.__updateAdapterOfLocalProfile = new EntityDeletionOrUpdateAdapter<LocalProfile>(__db) {
      @Override
      public String createQuery() {
        // The first placeholder sets id to the same value that is bound in the WHERE clause, so an
        // update never moves a row to another id.
        return "UPDATE OR ABORT `local_profiles` SET `id` = ?,`name` = ?,`host` = ?,`port` = ?,`username` = ?,`auth_method` = ?,`password` = ?,`private_key` = ?,`passphrase` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LocalProfile value) {
        stmt.bindLong(1, value.id);
        if (value.name == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.name);
        }
        if (value.host == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.host);
        }
        stmt.bindLong(4, value.port);
        if (value.username == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.username);
        }
        if (value.authMethod == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.authMethod);
        }
        if (value.password == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.password);
        }
        if (value.privateKey == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.privateKey);
        }
        if (value.passphrase == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.passphrase);
        }
        // Position 10 selects the row to change; a profile whose id matches no row updates
        // nothing.
        stmt.bindLong(10, value.id);
      }
    };
  }

  @Override
  public void insert(final LocalProfile profile) {
    // Throws IllegalStateException when called from a coroutine context carried over from a
    // suspending transaction, instead of writing outside that transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    // setTransactionSuccessful() is reached only if the insert returns normally, and
    // endTransaction() runs either way.
    try {
      // If this throws, endTransaction() rolls back, so a failed insert leaves the table
      // unchanged.
      __insertionAdapterOfLocalProfile.insert(profile);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Object delete(final LocalProfile profile,
      final Continuation<? super Unit> continuation) {
    // With true, CoroutinesRoom runs the callable on Room's transaction executor rather than its
    // query executor, off the caller's thread. The Object return and Continuation parameter are
    // the Java form of a Kotlin suspending call.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The delete commits only when handle() returns normally; if it throws, endTransaction()
        // rolls it back.
        __db.beginTransaction();
        try {
          __deletionAdapterOfLocalProfile.handle(profile);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object update(final LocalProfile profile,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // Same transaction pattern as delete(): the update commits only if handle() returns
        // without throwing.
        __db.beginTransaction();
        try {
          // Matching zero rows is not an error; the affected-row count that handle() reports is
          // not used.
          __updateAdapterOfLocalProfile.handle(profile);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public LiveData<List<LocalProfile>> getAllProfiles() {
    // Every column is selected and then looked up by name below, so dropping or renaming any of
    // the nine columns makes getColumnIndexOrThrow throw.
    final String _sql = "SELECT * FROM local_profiles";
    // The query object is acquired once per LiveData and released only in the callable's
    // finalize(), because the callable reruns the query on every table change.
    final RoomSQLiteQuery roomSql = RoomSQLiteQuery.acquire(_sql, 0);
    // Room reruns the callable whenever local_profiles is written while the LiveData is active, so
    // observers receive a new list after each insert, update or delete made through this class.
    return __db.getInvalidationTracker().createLiveData(new String[]{"local_profiles"}, false, new Callable<List<LocalProfile>> 
    () {
      @Override
      public List<LocalProfile> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, roomSql, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfHost = CursorUtil.getColumnIndexOrThrow(_cursor, "host");
          final int _cursorIndexOfPort = CursorUtil.getColumnIndexOrThrow(_cursor, "port");
          final int _cursorIndexOfUsername = CursorUtil.getColumnIndexOrThrow(_cursor, "username");
          final int _cursorIndexOfAuthMethod = CursorUtil.getColumnIndexOrThrow(_cursor, "auth_method");
          final int _cursorIndexOfPassword = CursorUtil.getColumnIndexOrThrow(_cursor, "password");
          final int _cursorIndexOfPrivateKey = CursorUtil.getColumnIndexOrThrow(_cursor, "private_key");
          final int _cursorIndexOfPassphrase = CursorUtil.getColumnIndexOrThrow(_cursor, "passphrase");
          // The list is sized by the row count; an empty table gives an empty list, never null.
          final List<LocalProfile> _result = new ArrayList<LocalProfile>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final String _tmpHost;
            _tmpHost = _cursor.getString(_cursorIndexOfHost);
            final int _tmpPort;
            _tmpPort = _cursor.getInt(_cursorIndexOfPort);
            final String _tmpUsername;
            _tmpUsername = _cursor.getString(_cursorIndexOfUsername);
            final String _tmpAuthMethod;
            _tmpAuthMethod = _cursor.getString(_cursorIndexOfAuthMethod);
            final String _tmpPassword;
            _tmpPassword = _cursor.getString(_cursorIndexOfPassword);
            final String _tmpPrivateKey;
            _tmpPrivateKey = _cursor.getString(_cursorIndexOfPrivateKey);
            final String _tmpPassphrase;
            _tmpPassphrase = _cursor.getString(_cursorIndexOfPassphrase);
            // The constructor takes no id, so it is assigned afterwards. update() and delete()
            // find rows by this id, so it has to be copied from the row.
            final LocalProfile _item = new LocalProfile(_tmpName,_tmpHost,_tmpPort,_tmpUsername,_tmpAuthMethod,_tmpPassword,_tmpPrivateKey,_tmpPassphrase);
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            _item.id = _tmpId;
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      public void finalize() {
        // Returns the query object to Room's pool once the callable itself is garbage-collected.
        roomSql.release();
      }
    });
  }

  @Override
  public LocalProfile getById(final int profileId) {
    final String _sql = "SELECT * FROM local_profiles WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // profileId is bound as a long at the single placeholder.
    _statement.bindLong(_argIndex, profileId);
    // Like insert(), this read blocks the caller and has the same guard against a
    // suspending-transaction context.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfHost = CursorUtil.getColumnIndexOrThrow(_cursor, "host");
      final int _cursorIndexOfPort = CursorUtil.getColumnIndexOrThrow(_cursor, "port");
      final int _cursorIndexOfUsername = CursorUtil.getColumnIndexOrThrow(_cursor, "username");
      final int _cursorIndexOfAuthMethod = CursorUtil.getColumnIndexOrThrow(_cursor, "auth_method");
      final int _cursorIndexOfPassword = CursorUtil.getColumnIndexOrThrow(_cursor, "password");
      final int _cursorIndexOfPrivateKey = CursorUtil.getColumnIndexOrThrow(_cursor, "private_key");
      final int _cursorIndexOfPassphrase = CursorUtil.getColumnIndexOrThrow(_cursor, "passphrase");
      final LocalProfile _result;
      // id is the primary key, so at most one row can match, and only the first row is read.
      if(_cursor.moveToFirst()) {
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpHost;
        _tmpHost = _cursor.getString(_cursorIndexOfHost);
        final int _tmpPort;
        _tmpPort = _cursor.getInt(_cursorIndexOfPort);
        final String _tmpUsername;
        _tmpUsername = _cursor.getString(_cursorIndexOfUsername);
        final String _tmpAuthMethod;
        _tmpAuthMethod = _cursor.getString(_cursorIndexOfAuthMethod);
        final String _tmpPassword;
        _tmpPassword = _cursor.getString(_cursorIndexOfPassword);
        final String _tmpPrivateKey;
        _tmpPrivateKey = _cursor.getString(_cursorIndexOfPrivateKey);
        final String _tmpPassphrase;
        _tmpPassphrase = _cursor.getString(_cursorIndexOfPassphrase);
        _result = new LocalProfile(_tmpName,_tmpHost,_tmpPort,_tmpUsername,_tmpAuthMethod,_tmpPassword,_tmpPrivateKey,_tmpPassphrase);
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _result.id = _tmpId;
      } else {
        // An unknown id gives null rather than an exception, so callers must check the result.
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed and release() runs on the statement even when reading throws.
      _cursor.close();
      _statement.release();
    }
  }
}
