package app.data.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import i.x.a;
import i.x.d;
import i.x.k_2;
import i.x.n_2;
import i.x.r.b;

import app.data.entity.SshProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class SshProviderDaoImpl implements SshProviderDao {
  public final RoomDatabase __db;

  public final d<SshProvider> __insertionAdapterOfSshProvider;

  public final n_2 __deletionAdapterOfSshProvider;

  public SshProviderDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSshProvider = new d<SshProvider>(__db) {
      @Override
      public String c() {
        // OR REPLACE lets a provider whose id already exists overwrite the old row, so
        // re-inserting the same list does not fail.
        return "INSERT OR REPLACE INTO `ssh_providers` (`id`,`name`,`url`,`logo`,`order`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void e(SupportSQLiteStatement stmt, SshProvider value) {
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
        if (value.logo == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.logo);
        }
        // order is bound directly, with no null branch.
        stmt.bindLong(5, value.order);
      }
    };
    this.__deletionAdapterOfSshProvider = new n_2(__db) {
      @Override
      public String c() {
        // There is no WHERE clause, so every provider row is removed.
        return "DELETE FROM ssh_providers";
      }
    };
  }

  @Override
  public Object insertProviders(final List<SshProvider> providers,
      final n.h.c<? super n.e> $completion) {
    return a.a(__db, true, new Callable<n.e>() {
      @Override
      public n.e call() throws Exception {
        __db.c();
        try {
          // One statement is obtained once and rebound for each provider. It is handed back in
          // finally even if an insert throws.
          final SupportSQLiteStatement _stmt = __insertionAdapterOfSshProvider.a();
          try {
            // An empty list executes no insert and still returns normally.
            for (SshProvider _provider : providers) {
              __insertionAdapterOfSshProvider.e(_stmt, _provider);
              _stmt.executeInsert();
            }
          } finally {
            __insertionAdapterOfSshProvider.d(_stmt);
          }
          __db.h();
          return n.e.a;
        } finally {
          __db.d();
        }
      }
    }, $completion);
  }

  @Override
  public Object deleteAllProviders(final n.h.c<? super n.e> $completion) {
    return a.a(__db, true, new Callable<n.e>() {
      @Override
      public n.e call() throws Exception {
        // The statement is obtained before c() and handed back only after d() in finally.
        final SupportSQLiteStatement _stmt = __deletionAdapterOfSshProvider.a();
        __db.c();
        try {
          _stmt.executeUpdateDelete();
          __db.h();
          return n.e.a;
        } finally {
          __db.d();
          __deletionAdapterOfSshProvider.d(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public LiveData<List<SshProvider>> getAllProviders() {
    final String _sql = "SELECT * FROM ssh_providers";
    final k_2 _statement = k_2.u(_sql, 0);
    return __db.e.b(new String[]{"ssh_providers"}, false, new Callable<List<SshProvider>>() {
      @Override
      public List<SshProvider> call() throws Exception {
        // _statement is shared by every run of call() and is released in finalize().
        final Cursor _cursor = b.a(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = h.a.a.a.a.G(_cursor, "id");
          final int _cursorIndexOfName = h.a.a.a.a.G(_cursor, "name");
          final int _cursorIndexOfUrl = h.a.a.a.a.G(_cursor, "url");
          final int _cursorIndexOfLogo = h.a.a.a.a.G(_cursor, "logo");
          final int _cursorIndexOfOrder = h.a.a.a.a.G(_cursor, "order");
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
            _result.add(new SshProvider(_tmpId,_tmpName,_tmpUrl,_tmpLogo,_tmpOrder));
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      public void finalize() {
        _statement.w();
      }
    });
  }
}
