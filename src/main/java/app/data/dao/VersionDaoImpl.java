/*
 * Stores and reads rows of the `versions` table through Room, and is exposed to callers as an
 * OptionDao. The constructor prepares two statement adapters on one database. The first inserts a
 * row, replacing any row it conflicts with on a key. The second updates the row whose id matches.
 * insert and update run on Room's coroutine executor inside a write transaction and complete with
 * Unit. getOptionByName returns LiveData that runs its query again whenever the invalidation
 * tracker reports a change to `versions`.
 */
package app.data.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.data.entity.Version;

import androidx.room.util.CursorUtil;

import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public final class VersionDaoImpl implements OptionDao {
    /**
     * Shared by both adapters and all three methods; transactions and the invalidation tracker
     * come from it.
     */
    public final RoomDatabase __db;
    public final EntityInsertionAdapter<Version> __insertionAdapterOfVersion;
    public final EntityDeletionOrUpdateAdapter<Version> __updateAdapterOfVersion;

    public VersionDaoImpl(RoomDatabase roomDatabase) {
        this.__db = roomDatabase;
        this.__insertionAdapterOfVersion = new EntityInsertionAdapter<Version>(roomDatabase) {
            // Placeholders 1 to 3 follow the column order id, name, number in the query below; a
            // null string goes to bindNull, since bindString takes no null.
            @Override
            public void bind(SupportSQLiteStatement supportSQLiteStatement, Version version) {
                String id = version.id;
                if (id == null) {
                    supportSQLiteStatement.bindNull(1);
                } else {
                    supportSQLiteStatement.bindString(1, id);
                }
                String name = version.name;
                if (name == null) {
                    supportSQLiteStatement.bindNull(2);
                } else {
                    supportSQLiteStatement.bindString(2, name);
                }
                // The int number is widened to the long that bindLong takes.
                supportSQLiteStatement.bindLong(3, version.number);
            }

            @Override
            public String createQuery() {
                // With OR REPLACE, inserting a Version whose key already exists deletes the old
                // row and writes the new one instead of failing.
                return "INSERT OR REPLACE INTO `versions` (`id`,`name`,`number`) VALUES (?,?,?)";
            }
        };
        this.__updateAdapterOfVersion = new EntityDeletionOrUpdateAdapter<Version>(roomDatabase) {
            @Override
            public void bind(SupportSQLiteStatement supportSQLiteStatement, Version version) {
                String id = version.id;
                if (id == null) {
                    supportSQLiteStatement.bindNull(1);
                } else {
                    supportSQLiteStatement.bindString(1, id);
                }
                String name = version.name;
                if (name == null) {
                    supportSQLiteStatement.bindNull(2);
                } else {
                    supportSQLiteStatement.bindString(2, name);
                }
                supportSQLiteStatement.bindLong(3, version.number);
                // The fourth placeholder is the WHERE id, read from the same id field, so
                // Version("a","b",3) becomes SET id='a',name='b',number=3 WHERE id='a'.
                String whereId = version.id;
                if (whereId == null) {
                    supportSQLiteStatement.bindNull(4);
                } else {
                    supportSQLiteStatement.bindString(4, whereId);
                }
            }

            @Override
            public String createQuery() {
                // If no row has that id, nothing changes and no error is raised; a constraint
                // violation aborts the statement and throws.
                return "UPDATE OR ABORT `versions` SET `id` = ?,`name` = ?,`number` = ? WHERE `id` = ?";
            }
        };
    }

    @Override
    public Object insert(final Version version, Continuation<? super Unit> continuation) {
        // The return type is Object because a suspending call may hand back a suspension marker
        // instead of Unit; true asks Room to run it as a transaction.
        return CoroutinesRoom.execute(this.__db, true, new Callable<Unit>() {
            @Override
            public Unit call() {
                VersionDaoImpl.this.__db.beginTransaction();
                try {
                    VersionDaoImpl.this.__insertionAdapterOfVersion.insert(version);
                    // Without this mark, endTransaction rolls back; if insert throws, the mark is
                    // skipped and the finally block undoes the write.
                    VersionDaoImpl.this.__db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    VersionDaoImpl.this.__db.endTransaction();
                }
            }
        }, continuation);
    }

    @Override
    public LiveData<Version> getOptionByName(String name) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM versions WHERE name = ?", 1);
        _statement.bindString(1, name);
        // Watches only `versions`; while the LiveData is active, each change to that table reruns
        // call() on a background executor.
        return this.__db.getInvalidationTracker().createLiveData(new String[]{"versions"}, false, new Callable<Version>() {
            // The pooled query object lives as long as this callable, because the LiveData may run
            // it many times; it goes back to the pool only when the callable is collected.
            @Override
            public void finalize() {
                _statement.release();
            }

            @Override
            public Version call() {
                Version version = null;
                Cursor _cursor = DBUtil.query(VersionDaoImpl.this.__db, _statement, false, null);
                try {
                    // Throws IllegalArgumentException if the result set has no such column.
                    int idIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    int nameIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
                    int numberIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "number");
                    // Only the first row is read, so with two rows of the same name the earlier
                    // cursor row wins; with no row the LiveData gets null.
                    if (_cursor.moveToFirst()) {
                        version = new Version(_cursor.getString(idIndex), _cursor.getString(nameIndex), _cursor.getInt(numberIndex));
                    }
                    return version;
                } finally {
                    _cursor.close();
                }
            }
        });
    }

    @Override
    public Object update(final Version version, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(this.__db, true, new Callable<Unit>() {
            @Override
            public Unit call() {
                VersionDaoImpl.this.__db.beginTransaction();
                try {
                    // handle returns the count of updated rows; it is dropped here, so updating an
                    // unknown id completes normally.
                    VersionDaoImpl.this.__updateAdapterOfVersion.handle(version);
                    VersionDaoImpl.this.__db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    VersionDaoImpl.this.__db.endTransaction();
                }
            }
        }, continuation);
    }
}
