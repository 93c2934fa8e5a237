package app.db.schema;

import androidx.sqlite.db.SupportSQLiteDatabase;

import i.x.j_2;
import i.x.r.c;

import id.mimelio.sshtunnelmaker.db.AppDatabase_Impl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

/**
 * This class is responsible for managing the schema of the Room database.
 * It defines the structure of the database tables and checks an existing database against it.
 * It extends the {@link j_2.a} class to provide the necessary functionality.
 */
public class AppDatabaseSchema extends j_2.a {
    /**
     * Set once in the constructor and never reassigned.
     */
    public final AppDatabase_Impl database;

    public AppDatabaseSchema(AppDatabase_Impl database, int version) {
        super(version);
        this.database = database;
    }

    /**
     * Creates all tables and indices and stores the schema identity hash.
     */
    @Override
    public void a(SupportSQLiteDatabase _db) {
        // Every CREATE uses IF NOT EXISTS, so running this on a file that already has a table
        // leaves that table's old definition in place. Only the check in b() would then report a
        // difference.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `versions` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, `number` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // The unique index makes a second versions row with an existing name fail on insert.
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_versions_name` ON `versions` (`name`)");
        // `order` is backquoted because ORDER is an SQL keyword, and the statement would not parse
        // without the quotes. Here logo is the only column that accepts NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ssh_providers` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, `url` TEXT NOT NULL, `logo` TEXT, `order` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // With AUTOINCREMENT, SQLite never hands out the id of a deleted row again. Password,
        // private_key and passphrase are the only nullable columns.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `local_profiles` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `host` TEXT NOT NULL, `port` INTEGER NOT NULL, `username` TEXT NOT NULL, `auth_method` TEXT NOT NULL, `password` TEXT, `private_key` TEXT, `passphrase` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `options` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `value` TEXT NOT NULL)");
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_options_name` ON `options` (`name`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE on a fixed id keeps this a single row, so running a() again overwrites
        // it instead of adding another.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '6453ec6fd339ca93f0260fc5486456ab')");
    }

    /**
     * Checks if each table in the database matches the expected schema and returns a result indicating success or
     * the first mismatch found.
     */
    @Override
    public j_2.b b(SupportSQLiteDatabase _db) {
        // These expected definitions must stay in step with the CREATE statements in a(). The
        // third argument is true exactly for the columns declared NOT NULL there, and the fourth
        // is 1 only for the primary-key column. A change on one side alone makes the check fail.
        final HashMap<String, c.a> _columnsVersions = new HashMap<String, c.a>(3);
        _columnsVersions.put("id", new c.a("id", "TEXT", true, 1, null, 1));
        _columnsVersions.put("name", new c.a("name", "TEXT", true, 0, null, 1));
        _columnsVersions.put("number", new c.a("number", "INTEGER", true, 0, null, 1));
        final HashSet<c.b> _foreignKeysVersions = new HashSet<c.b>(0);
        final HashSet<c.d> _indicesVersions = new HashSet<c.d>(1);
        _indicesVersions.add(new c.d("index_versions_name", true, Arrays.asList("name")));
        final c _infoVersions = new c("versions", _columnsVersions, _foreignKeysVersions, _indicesVersions);
        final c _existingVersions = c.a(_db, "versions");
        // Tables are checked in a fixed order and the first mismatch returns at once, so later
        // tables are not examined. The message names the table and its entity class, then lists
        // the expected and found definitions.
        if (!_infoVersions.equals(_existingVersions)) {
            return new j_2.b(false, "versions(id.mimelio.sshtunnelmaker.db.entity.Version).\n"
                    + " Expected:\n" + _infoVersions + "\n"
                    + " Found:\n" + _existingVersions);
        }
        final HashMap<String, c.a> _columnsFentaFen = new HashMap<String, c.a>(5);
        _columnsFentaFen.put("id", new c.a("id", "TEXT", true, 1, null, 1));
        _columnsFentaFen.put("name", new c.a("name", "TEXT", true, 0, null, 1));
        _columnsFentaFen.put("url", new c.a("url", "TEXT", true, 0, null, 1));
        // Only logo is false here, because it is the only ssh_providers column without NOT NULL.
        _columnsFentaFen.put("logo", new c.a("logo", "TEXT", false, 0, null, 1));
        _columnsFentaFen.put("order", new c.a("order", "INTEGER", true, 0, null, 1));
        final HashSet<c.b> _foreignKeysFentaFen = new HashSet<c.b>(0);
        final HashSet<c.d> _indicesFentaFen = new HashSet<c.d>(0);
        final c _infoFentaFen = new c("ssh_providers", _columnsFentaFen, _foreignKeysFentaFen, _indicesFentaFen);
        final c _existingFentaFen = c.a(_db, "ssh_providers");
        if (!_infoFentaFen.equals(_existingFentaFen)) {
            return new j_2.b(false, "ssh_providers(id.mimelio.sshtunnelmaker.db.entity.SSHProvider).\n"
                    + " Expected:\n" + _infoFentaFen + "\n"
                    + " Found:\n" + _existingFentaFen);
        }
        final HashMap<String, c.a> _columnsLocalProfiles = new HashMap<String, c.a>(9);
        _columnsLocalProfiles.put("id", new c.a("id", "INTEGER", true, 1, null, 1));
        _columnsLocalProfiles.put("name", new c.a("name", "TEXT", true, 0, null, 1));
        _columnsLocalProfiles.put("host", new c.a("host", "TEXT", true, 0, null, 1));
        _columnsLocalProfiles.put("port", new c.a("port", "INTEGER", true, 0, null, 1));
        _columnsLocalProfiles.put("username", new c.a("username", "TEXT", true, 0, null, 1));
        _columnsLocalProfiles.put("auth_method", new c.a("auth_method", "TEXT", true, 0, null, 1));
        _columnsLocalProfiles.put("password", new c.a("password", "TEXT", false, 0, null, 1));
        _columnsLocalProfiles.put("private_key", new c.a("private_key", "TEXT", false, 0, null, 1));
        _columnsLocalProfiles.put("passphrase", new c.a("passphrase", "TEXT", false, 0, null, 1));
        final HashSet<c.b> _foreignKeysLocalProfiles = new HashSet<c.b>(0);
        final HashSet<c.d> _indicesLocalProfiles = new HashSet<c.d>(0);
        final c _infoLocalProfiles = new c("local_profiles", _columnsLocalProfiles, _foreignKeysLocalProfiles, _indicesLocalProfiles);
        final c _existingLocalProfiles = c.a(_db, "local_profiles");
        if (!_infoLocalProfiles.equals(_existingLocalProfiles)) {
            return new j_2.b(false, "local_profiles(id.mimelio.sshtunnelmaker.db.entity.LocalProfile).\n"
                    + " Expected:\n" + _infoLocalProfiles + "\n"
                    + " Found:\n" + _existingLocalProfiles);
        }
        final HashMap<String, c.a> _columnsOptions = new HashMap<String, c.a>(3);
        _columnsOptions.put("id", new c.a("id", "INTEGER", true, 1, null, 1));
        _columnsOptions.put("name", new c.a("name", "TEXT", true, 0, null, 1));
        _columnsOptions.put("value", new c.a("value", "TEXT", true, 0, null, 1));
        final HashSet<c.b> _foreignKeysOptions = new HashSet<c.b>(0);
        final HashSet<c.d> _indicesOptions = new HashSet<c.d>(1);
        _indicesOptions.add(new c.d("index_options_name", true, Arrays.asList("name")));
        final c _infoOptions = new c("options", _columnsOptions, _foreignKeysOptions, _indicesOptions);
        final c _existingOptions = c.a(_db, "options");
        if (!_infoOptions.equals(_existingOptions)) {
            return new j_2.b(false, "options(id.mimelio.sshtunnelmaker.db.entity.Option).\n"
                    + " Expected:\n" + _infoOptions + "\n"
                    + " Found:\n" + _existingOptions);
        }
        // This is reached only when all four tables match. room_master_table is not compared.
        return new j_2.b(true, null);
    }
}
