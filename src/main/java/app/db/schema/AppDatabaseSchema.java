/*
 * Defines and checks the SQLite schema of the app's Room database: four tables (versions,
 * ssh_providers, local_profiles and options) plus Room's room_master_table. Room's open helper
 * calls createAllTables for a new file, dropAllTables before a destructive rebuild, and
 * onValidateSchema to compare each live table with the expected definition. onCreate, onOpen and
 * dropAllTables forward their events to the callbacks registered on the database object held in a
 * field. The CREATE statements, the validation definitions and the column lists used by the DAOs
 * all describe the same tables and must change together.
 */
package app.db.schema;

import androidx.sqlite.db.SupportSQLiteDatabase;

import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;

import id.mimelio.sshtunnelmaker.db.AppDatabase_Impl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * This class is responsible for managing the schema of the Room database.
 * It defines the structure of the database tables and checks an existing database against it.
 * It extends the {@link RoomOpenHelper.Delegate} class to provide the necessary functionality.
 */
public class AppDatabaseSchema extends RoomOpenHelper.Delegate {
    /**
     * Supplies the registered callbacks and receives the opened-database notification; set once in
     * the constructor.
     */
    public final AppDatabase_Impl database;

    /**
     * version is passed to the base delegate as the schema version that these definitions
     * describe.
     */
    public AppDatabaseSchema(AppDatabase_Impl database, int version) {
        super(version);
        this.database = database;
    }

    /**
     * Creates all tables and indices and stores the schema identity hash.
     */
    @Override
    public void createAllTables(SupportSQLiteDatabase _db) {
        // Every CREATE uses IF NOT EXISTS, so running this on a file that already has a table
        // leaves that table's old definition in place. Only the check in onValidateSchema() would then report a
        // difference.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `versions` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, `number` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // Unique index: a second versions row with an existing name is rejected, and
        // onValidateSchema expects an index with exactly this name.
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_versions_name` ON `versions` (`name`)");
        // The primary key is the text id, which is what lets SshProviderDaoImpl's INSERT OR
        // REPLACE overwrite a provider that has the same id.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ssh_providers` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, `url` TEXT NOT NULL, `logo` TEXT, `order` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // Because id is INTEGER PRIMARY KEY AUTOINCREMENT, the NULL produced by nullif(?, 0) in
        // LocalProfileDaoImpl gets a new value, and ids of deleted rows are not handed out again.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `local_profiles` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `host` TEXT NOT NULL, `port` INTEGER NOT NULL, `username` TEXT NOT NULL, `auth_method` TEXT NOT NULL, `password` TEXT, `private_key` TEXT, `passphrase` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `options` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `value` TEXT NOT NULL)");
        // Same unique-name rule as versions: inserting a second option with an existing name is
        // rejected.
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_options_name` ON `options` (`name`)");
        // Room's bookkeeping table, created with the others; dropAllTables leaves it in place.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE on a fixed id keeps this a single row, so running createAllTables() again overwrites
        // it instead of adding another.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '6453ec6fd339ca93f0260fc5486456ab')");
    }

    @Override
    public void dropAllTables(SupportSQLiteDatabase _db) {
        // Drops only the four app tables. room_master_table survives, and its single row is
        // overwritten when createAllTables runs again.
        _db.execSQL("DROP TABLE IF EXISTS `versions`");
        _db.execSQL("DROP TABLE IF EXISTS `ssh_providers`");
        _db.execSQL("DROP TABLE IF EXISTS `local_profiles`");
        _db.execSQL("DROP TABLE IF EXISTS `options`");
        // A null callback list is skipped, so with no callbacks there are no notifications; this
        // null check is repeated in onCreate and onOpen.
        final List<RoomDatabase.Callback> _callbacks = database.getCallbacks();
        if (_callbacks != null) {
            for (int _i = 0, _size = _callbacks.size(); _i < _size; _i++) {
                // Callbacks run after all four DROP statements, so each sees the tables already
                // removed.
                _callbacks.get(_i).onDestructiveMigration(_db);
            }
        }
    }

    @Override
    protected void onCreate(SupportSQLiteDatabase _db) {
        final List<RoomDatabase.Callback> _callbacks = database.getCallbacks();
        if (_callbacks != null) {
            for (int _i = 0, _size = _callbacks.size(); _i < _size; _i++) {
                // Callbacks are notified in list order.
                _callbacks.get(_i).onCreate(_db);
            }
        }
    }

    @Override
    protected void onOpen(SupportSQLiteDatabase _db) {
        // The database object is notified before any registered callback's onOpen runs.
        database.onDatabaseOpened(_db);
        final List<RoomDatabase.Callback> _callbacks = database.getCallbacks();
        if (_callbacks != null) {
            for (int _i = 0, _size = _callbacks.size(); _i < _size; _i++) {
                _callbacks.get(_i).onOpen(_db);
            }
        }
    }

    /**
     * Checks if each table in the database matches the expected schema and returns a result indicating success or
     * the first mismatch found.
     */
    @Override
    protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // These expected definitions must stay in step with the CREATE statements in createAllTables(). The
        // third argument is true exactly for the columns declared NOT NULL there, and the fourth
        // is 1 only for the primary-key column. A change on one side alone makes the check fail.
        final HashMap<String, TableInfo.Column> _columnsVersions = new HashMap<String, TableInfo.Column>(3);
        _columnsVersions.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, 1));
        _columnsVersions.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
        _columnsVersions.put("number", new TableInfo.Column("number", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysVersions = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesVersions = new HashSet<TableInfo.Index>(1);
        _indicesVersions.add(new TableInfo.Index("index_versions_name", true, Arrays.asList("name")));
        final TableInfo _infoVersions = new TableInfo("versions", _columnsVersions, _foreignKeysVersions, _indicesVersions);
        // TableInfo.read builds the live table's columns, foreign keys and indices from the file,
        // and equals() compares them with the expected definition.
        final TableInfo _existingVersions = TableInfo.read(_db, "versions");
        if (!_infoVersions.equals(_existingVersions)) {
            // Returns at the first table that does not match, so later tables go unchecked. The
            // message puts the expected and found definitions side by side.
            return new RoomOpenHelper.ValidationResult(false, "versions(id.mimelio.sshtunnelmaker.db.entity.Version).\n"
                    + " Expected:\n" + _infoVersions + "\n"
                    + " Found:\n" + _existingVersions);
        }
        // Expected definition of ssh_providers, held in the FentaFen variables.
        final HashMap<String, TableInfo.Column> _columnsFentaFen = new HashMap<String, TableInfo.Column>(5);
        _columnsFentaFen.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, 1));
        _columnsFentaFen.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
        _columnsFentaFen.put("url", new TableInfo.Column("url", "TEXT", true, 0, null, 1));
        // logo is the only column passed false here, matching the one nullable column in the
        // ssh_providers CREATE.
        _columnsFentaFen.put("logo", new TableInfo.Column("logo", "TEXT", false, 0, null, 1));
        _columnsFentaFen.put("order", new TableInfo.Column("order", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFentaFen = new HashSet<TableInfo.ForeignKey>(0);
        // No indices are expected, so an index added to ssh_providers in createAllTables alone
        // would make validation fail.
        final HashSet<TableInfo.Index> _indicesFentaFen = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFentaFen = new TableInfo("ssh_providers", _columnsFentaFen, _foreignKeysFentaFen, _indicesFentaFen);
        final TableInfo _existingFentaFen = TableInfo.read(_db, "ssh_providers");
        if (!_infoFentaFen.equals(_existingFentaFen)) {
            return new RoomOpenHelper.ValidationResult(false, "ssh_providers(id.mimelio.sshtunnelmaker.db.entity.SSHProvider).\n"
                    + " Expected:\n" + _infoFentaFen + "\n"
                    + " Found:\n" + _existingFentaFen);
        }
        // Nine columns, the same set that the LocalProfileDaoImpl queries look up by name.
        final HashMap<String, TableInfo.Column> _columnsLocalProfiles = new HashMap<String, TableInfo.Column>(9);
        _columnsLocalProfiles.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsLocalProfiles.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
        _columnsLocalProfiles.put("host", new TableInfo.Column("host", "TEXT", true, 0, null, 1));
        _columnsLocalProfiles.put("port", new TableInfo.Column("port", "INTEGER", true, 0, null, 1));
        _columnsLocalProfiles.put("username", new TableInfo.Column("username", "TEXT", true, 0, null, 1));
        _columnsLocalProfiles.put("auth_method", new TableInfo.Column("auth_method", "TEXT", true, 0, null, 1));
        // password, private_key and passphrase are nullable here and in the CREATE, matching the
        // NULL bindings for them in LocalProfileDaoImpl.
        _columnsLocalProfiles.put("password", new TableInfo.Column("password", "TEXT", false, 0, null, 1));
        _columnsLocalProfiles.put("private_key", new TableInfo.Column("private_key", "TEXT", false, 0, null, 1));
        _columnsLocalProfiles.put("passphrase", new TableInfo.Column("passphrase", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLocalProfiles = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLocalProfiles = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoLocalProfiles = new TableInfo("local_profiles", _columnsLocalProfiles, _foreignKeysLocalProfiles, _indicesLocalProfiles);
        final TableInfo _existingLocalProfiles = TableInfo.read(_db, "local_profiles");
        if (!_infoLocalProfiles.equals(_existingLocalProfiles)) {
            return new RoomOpenHelper.ValidationResult(false, "local_profiles(id.mimelio.sshtunnelmaker.db.entity.LocalProfile).\n"
                    + " Expected:\n" + _infoLocalProfiles + "\n"
                    + " Found:\n" + _existingLocalProfiles);
        }
        final HashMap<String, TableInfo.Column> _columnsOptions = new HashMap<String, TableInfo.Column>(3);
        // Example: if the options table in the file lacked NOT NULL on value, Found would show
        // notNull false for value against true here, equals() would fail, and the message would
        // name the options table.
        _columnsOptions.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsOptions.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
        _columnsOptions.put("value", new TableInfo.Column("value", "TEXT", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysOptions = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesOptions = new HashSet<TableInfo.Index>(1);
        // The unique index on name is part of the comparison, so a file missing index_options_name
        // fails validation even if every column matches.
        _indicesOptions.add(new TableInfo.Index("index_options_name", true, Arrays.asList("name")));
        final TableInfo _infoOptions = new TableInfo("options", _columnsOptions, _foreignKeysOptions, _indicesOptions);
        final TableInfo _existingOptions = TableInfo.read(_db, "options");
        if (!_infoOptions.equals(_existingOptions)) {
            return new RoomOpenHelper.ValidationResult(false, "options(id.mimelio.sshtunnelmaker.db.entity.Option).\n"
                    + " Expected:\n" + _infoOptions + "\n"
                    + " Found:\n" + _existingOptions);
        }
        // Reached only when all four tables match their expected definitions.
        return new RoomOpenHelper.ValidationResult(true, null);
    }
}
