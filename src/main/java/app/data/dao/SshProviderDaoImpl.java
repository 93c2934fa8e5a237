/*
 * Stores and observes SshProvider rows in the ssh_providers table through Room. Both writes are
 * suspending calls run through CoroutinesRoom. insertAll writes a whole list in one transaction
 * using an insert-or-replace adapter, and deleteAll empties the table with one shared DELETE
 * statement. getAllProviders returns LiveData that queries the table again whenever it changes,
 * mapping columns to SshProvider by name.
 */
package app.data.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import app.data.entity.SshProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public final class SshProviderDaoImpl implements SshProviderDao {
  public final RoomDatabase __db;

  public final EntityInsertionAdapter<SshProvider> __insertionAdapterOfSshProvider;

  /**
   * A plain shared statement with no bindings rather than an entity adapter; it is acquired and
   * released around each deleteAll call.
   */
  public final SharedSQLiteStatement __deletionAdapterOfSshProvider;

  public SshProviderDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSshProvider = new EntityInsertionAdapter<SshProvider>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE means a provider whose id already exists overwrites that row. For example,
        // inserting id "a" with order 1 and then id "a" with order 2 leaves one row with order 2.
        // `order` is quoted because it is an SQL keyword.
        return "INSERT OR REPLACE INTO `ssh_providers` (`id`,`name`,`url`,`logo`,`order`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SshProvider value) {
        // id, name and url are NOT NULL columns with no default, so a null here makes SQLite fall
        // back to ABORT even under OR REPLACE, and the whole insertAll rolls back.
        if (value.id == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.id);
        }
        if (value.name == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.name);
        }
        if (value.url == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.url);
        }
        // logo is the only nullable column, so a null logo is stored as NULL.
        if (value.logo == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.logo);
        }
        // order is a primitive int and is always bound.
        stmt.bindLong(5, value.order);
      }
    };
    this.__deletionAdapterOfSshProvider = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM ssh_providers";
      }
    };
  }

  @Override
  public Object insertAll(final List<SshProvider> providers,
      final Continuation<? super Unit> $completion) {
    // With true, the callable runs on Room's transaction executor, off the caller's thread.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // Inserts the providers in list order inside one transaction, so a failure on any item
          // leaves none of them written. An empty list writes nothing and still commits.
          __insertionAdapterOfSshProvider.insert(providers);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object deleteAll(final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The statement is obtained before beginTransaction() and handed back only after endTransaction() in finally.
        final SupportSQLiteStatement _stmt = __deletionAdapterOfSshProvider.acquire();
        __db.beginTransaction();
        try {
          // Deletes every row; running it on an already empty table is not an error.
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __deletionAdapterOfSshProvider.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public LiveData<List<SshProvider>> getAllProviders() {
    final String _sql = "SELECT * FROM ssh_providers";
    // Released in finalize() below, because the LiveData may run this query many times.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Reruns the query after each insertAll or deleteAll commit while the LiveData is observed.
    // The SQL has no ORDER BY, so the order column does not sort the result.
    return __db.getInvalidationTracker().createLiveData(new String[]{"ssh_providers"}, false, new Callable<List<SshProvider>>() {
      @Override
      public List<SshProvider> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
          final int _cursorIndexOfLogo = CursorUtil.getColumnIndexOrThrow(_cursor, "logo");
          final int _cursorIndexOfOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "order");
          // An empty table produces an empty list, never null.
          final List<SshProvider> _result = new ArrayList<SshProvider>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final String _tmpUrl;
            _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
            final String _tmpLogo;
            _tmpLogo = _cursor.getString(_cursorIndexOfLogo);
            final int _tmpOrder;
            _tmpOrder = _cursor.getInt(_cursorIndexOfOrder);
            // SshProvider takes its id in the constructor, unlike LocalProfile, so no assignment
            // follows.
            _result.add(new SshProvider(_tmpId,_tmpName,_tmpUrl,_tmpLogo,_tmpOrder));
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      public void finalize() {
        _statement.release();
      }
    });
  }
}
