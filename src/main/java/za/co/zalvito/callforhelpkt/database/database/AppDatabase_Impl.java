/*
 * Implements the Room database for three tables, UserDatabaseModel, ContactsDatabaseModel and
 * AlertsDatabaseModel, and hands out one lazily built DAO of each kind. createOpenHelper wires a
 * RoomOpenHelper, which holds the nested delegate and the schema hashes, into the SQLite helper
 * made by the configured factory. SQLite open events then reach the delegate, which creates, drops
 * or checks the tables and, on open, stores the database and starts the invalidation tracker. The
 * tracker, clearAllTables and the delegate's SQL all spell out the same three table names, so
 * renaming a table means changing it in every one of them.
 */
package za.co.zalvito.callforhelpkt.database.database;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;
import app.database.dao.AlertDao;
import app.database.dao.AlertDaoImpl;
import app.database.dao.ContactDao;
import app.database.dao.ContactDaoImpl;
import app.database.dao.UserDao;
import app.database.dao.UserDaoImpl;
import java.util.HashMap;
import java.util.HashSet;

public class AppDatabase_Impl extends AppDatabase {
  /**
   * Each DAO field is volatile so that a thread skipping the lock in the accessors still sees a
   * fully built object rather than a half-initialised one.
   */
  private volatile UserDao userDao;

  private volatile ContactDao contactDao;

  private volatile AlertDao alertDao;

  @Override
  public AlertDao alertDao() {
    // Double-checked lazy creation. The unlocked check serves later calls without locking. The
    // second check under the lock stops two threads that both saw null from building two
    // AlertDaoImpl instances; the thread that enters second returns the object the first one
    // stored.
    if (alertDao != null) {
      return alertDao;
    } else {
      synchronized(this) {
        if(alertDao == null) {
          alertDao = new AlertDaoImpl(this);
        }
        return alertDao;
      }
    }
  }

  @Override
  public ContactDao userDao() {
    // Backed by the contactDao field and built the same double-checked way as alertDao, so
    // repeated calls return the one ContactDaoImpl made on the first call.
    if (contactDao != null) {
      return contactDao;
    } else {
      synchronized(this) {
        if(contactDao == null) {
          contactDao = new ContactDaoImpl(this);
        }
        return contactDao;
      }
    }
  }

  @Override
  public UserDao miscDao() {
    // Backed by the userDao field; the first call builds a UserDaoImpl under the lock and later
    // calls return that same object.
    if (userDao != null) {
      return userDao;
    } else {
      synchronized(this) {
        if(userDao == null) {
          userDao = new UserDaoImpl(this);
        }
        return userDao;
      }
    }
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // The tracker watches tables by these names, so they have to match the names used in
    // createAllTables for writes to those tables to be seen.
    return new InvalidationTracker(this, "UserDatabaseModel","ContactsDatabaseModel","AlertsDatabaseModel");
  }

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Schema version 2, with its identity hash and legacy hash
    final RoomOpenHelper _openHelper = new RoomOpenHelper(configuration, new AppDatabaseCallback(this, 2), "efa146952f2af321d4cbb75a8c243da8", "9d714755bce1bc40332d0d20c952003e");
    // The RoomOpenHelper is set as the SQLite callback, so create, upgrade and open events pass
    // through it to AppDatabaseCallback; the database file name comes from the configuration.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openHelper)
        .build();
    // The concrete helper comes from whatever factory the configuration carries; this class only
    // supplies the configuration and callback.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  /**
   * Empties the three entity tables in one transaction.
   */
  @Override
  public void clearAllTables() {
    // The writable database is fetched before the transaction starts. If any DELETE throws,
    // setTransactionSuccessful is skipped and endTransaction in the finally block rolls all three
    // deletes back, so the tables are not left partly cleared.
    final SupportSQLiteDatabase _db = getOpenHelper().getWritableDatabase();
    try {
      beginTransaction();
      _db.execSQL("DELETE FROM `UserDatabaseModel`");
      _db.execSQL("DELETE FROM `ContactsDatabaseModel`");
      _db.execSQL("DELETE FROM `AlertsDatabaseModel`");
      setTransactionSuccessful();
    } finally {
      endTransaction();
    }
  }

  /**
   * Delegate that RoomOpenHelper calls for schema work; its only state is the database it reports
   * back to.
   */
  static class AppDatabaseCallback extends RoomOpenHelper.Delegate {
    final AppDatabase_Impl database;

    /**
     * The version given to super, 2 from createOpenHelper, becomes the version the SQLite helper
     * opens the file with.
     */
    AppDatabaseCallback(AppDatabase_Impl database, int version) {
      super(version);
      this.database = database;
    }

    @Override
    public void createAllTables(SupportSQLiteDatabase _db) {
      // These column lists, nullability included, must agree with the expected TableInfo in
      // validateMigration, or a migrated database fails that check. Only id and the four click
      // counters are NOT NULL.
      _db.execSQL("CREATE TABLE IF NOT EXISTS `UserDatabaseModel` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT, `surname` TEXT, `email` TEXT, `fcm_token` TEXT, `fb_uid` TEXT, `prof_image` TEXT, `free_clicks_available` INTEGER NOT NULL, `paid_clicks_available` INTEGER NOT NULL, `free_test_clicks_available` INTEGER NOT NULL, `paid_test_clicks_available` INTEGER NOT NULL, `date_clicks_last_reset` TEXT)");
      _db.execSQL("CREATE TABLE IF NOT EXISTS `ContactsDatabaseModel` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT, `surname` TEXT, `email` TEXT, `fcm_token` TEXT, `fb_uid` TEXT, `prof_image` TEXT)");
      _db.execSQL("CREATE TABLE IF NOT EXISTS `AlertsDatabaseModel` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT, `surname` TEXT, `email` TEXT, `fb_uid` TEXT, `direction` TEXT, `time` TEXT, `location` TEXT, `level` TEXT)");
      // room_master_table keeps one row, id 42, holding the identity hash. It is the same string
      // passed to RoomOpenHelper in createOpenHelper, so the two must change together; INSERT OR
      // REPLACE keeps a single row if this runs again.
      _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
      _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"efa146952f2af321d4cbb75a8c243da8\")");
    }

    @Override
    public void dropAllTables(SupportSQLiteDatabase _db) {
      // Drops only the three entity tables; room_master_table is left in place.
      _db.execSQL("DROP TABLE IF EXISTS `UserDatabaseModel`");
      _db.execSQL("DROP TABLE IF EXISTS `ContactsDatabaseModel`");
      _db.execSQL("DROP TABLE IF EXISTS `AlertsDatabaseModel`");
    }

    @Override
    protected void onCreate(SupportSQLiteDatabase _db) {
      // mCallbacks is null when no callbacks were registered; otherwise each callback is told of
      // creation in list order.
      if (database.mCallbacks != null) {
        for (int _i = 0, _size = database.mCallbacks.size(); _i < _size; _i++) {
          database.mCallbacks.get(_i).onCreate(_db);
        }
      }
    }

    @Override
    public void onOpen(SupportSQLiteDatabase _db) {
      // The database is stored and the invalidation tracker initialised before user callbacks run,
      // so a callback already finds the open database and change tracking in place.
      database.mDatabase = _db;
      database.internalInitInvalidationTracker(_db);
      if (database.mCallbacks != null) {
        for (int _i = 0, _size = database.mCallbacks.size(); _i < _size; _i++) {
          database.mCallbacks.get(_i).onOpen(_db);
        }
      }
    }

    @Override
    protected void validateMigration(SupportSQLiteDatabase _db) {
      // Column arguments are name, SQL type, not-null flag and primary-key position; id has
      // position 1, and 0 means the column is not part of the key. The map capacity 12 equals the
      // column count.
      final HashMap<String, TableInfo.Column> _columnsUserDatabaseModel = new HashMap<String, TableInfo.Column>(12);
      _columnsUserDatabaseModel.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
      _columnsUserDatabaseModel.put("name", new TableInfo.Column("name", "TEXT", false, 0));
      _columnsUserDatabaseModel.put("surname", new TableInfo.Column("surname", "TEXT", false, 0));
      _columnsUserDatabaseModel.put("email", new TableInfo.Column("email", "TEXT", false, 0));
      _columnsUserDatabaseModel.put("fcm_token", new TableInfo.Column("fcm_token", "TEXT", false, 0));
      _columnsUserDatabaseModel.put("fb_uid", new TableInfo.Column("fb_uid", "TEXT", false, 0));
      _columnsUserDatabaseModel.put("prof_image", new TableInfo.Column("prof_image", "TEXT", false, 0));
      _columnsUserDatabaseModel.put("free_clicks_available", new TableInfo.Column("free_clicks_available", "INTEGER", true, 0));
      _columnsUserDatabaseModel.put("paid_clicks_available", new TableInfo.Column("paid_clicks_available", "INTEGER", true, 0));
      _columnsUserDatabaseModel.put("free_test_clicks_available", new TableInfo.Column("free_test_clicks_available", "INTEGER", true, 0));
      _columnsUserDatabaseModel.put("paid_test_clicks_available", new TableInfo.Column("paid_test_clicks_available", "INTEGER", true, 0));
      _columnsUserDatabaseModel.put("date_clicks_last_reset", new TableInfo.Column("date_clicks_last_reset", "TEXT", false, 0));
      // No foreign keys or indices are expected for this table.
      final HashSet<TableInfo.ForeignKey> _foreignKeysUserDatabaseModel = new HashSet<TableInfo.ForeignKey>(0);
      final HashSet<TableInfo.Index> _indicesUserDatabaseModel = new HashSet<TableInfo.Index>(0);
      final TableInfo _infoUserDatabaseModel = new TableInfo("UserDatabaseModel", _columnsUserDatabaseModel, _foreignKeysUserDatabaseModel, _indicesUserDatabaseModel);
      // Reads the live schema and compares it with the expected one. For example, if a migration
      // left free_clicks_available nullable, that Column differs in its not-null flag, and the
      // IllegalStateException prints both schemas.
      final TableInfo _existingUserDatabaseModel = TableInfo.read(_db, "UserDatabaseModel");
      if (! _infoUserDatabaseModel.equals(_existingUserDatabaseModel)) {
        throw new IllegalStateException("Migration didn't properly handle UserDatabaseModel(za.co.zalvito.callforhelpkt.database.models.UserDatabaseModel).\n"
                + " Expected:\n" + _infoUserDatabaseModel + "\n"
                + " Found:\n" + _existingUserDatabaseModel);
      }
      // Same check for the contacts table: seven columns, with id as the only key column.
      final HashMap<String, TableInfo.Column> _columnsContactsDatabaseModel = new HashMap<String, TableInfo.Column>(7);
      _columnsContactsDatabaseModel.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
      _columnsContactsDatabaseModel.put("name", new TableInfo.Column("name", "TEXT", false, 0));
      _columnsContactsDatabaseModel.put("surname", new TableInfo.Column("surname", "TEXT", false, 0));
      _columnsContactsDatabaseModel.put("email", new TableInfo.Column("email", "TEXT", false, 0));
      _columnsContactsDatabaseModel.put("fcm_token", new TableInfo.Column("fcm_token", "TEXT", false, 0));
      _columnsContactsDatabaseModel.put("fb_uid", new TableInfo.Column("fb_uid", "TEXT", false, 0));
      _columnsContactsDatabaseModel.put("prof_image", new TableInfo.Column("prof_image", "TEXT", false, 0));
      final HashSet<TableInfo.ForeignKey> _foreignKeysContactsDatabaseModel = new HashSet<TableInfo.ForeignKey>(0);
      final HashSet<TableInfo.Index> _indicesContactsDatabaseModel = new HashSet<TableInfo.Index>(0);
      final TableInfo _infoContactsDatabaseModel = new TableInfo("ContactsDatabaseModel", _columnsContactsDatabaseModel, _foreignKeysContactsDatabaseModel, _indicesContactsDatabaseModel);
      final TableInfo _existingContactsDatabaseModel = TableInfo.read(_db, "ContactsDatabaseModel");
      if (! _infoContactsDatabaseModel.equals(_existingContactsDatabaseModel)) {
        throw new IllegalStateException("Migration didn't properly handle ContactsDatabaseModel(za.co.zalvito.callforhelpkt.database.models.ContactsDatabaseModel).\n"
                + " Expected:\n" + _infoContactsDatabaseModel + "\n"
                + " Found:\n" + _existingContactsDatabaseModel);
      }
      // Same check for the alerts table: nine columns, with direction, time, location and level in
      // place of fcm_token and prof_image.
      final HashMap<String, TableInfo.Column> _columnsAlertsDatabaseModel = new HashMap<String, TableInfo.Column>(9);
      _columnsAlertsDatabaseModel.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
      _columnsAlertsDatabaseModel.put("name", new TableInfo.Column("name", "TEXT", false, 0));
      _columnsAlertsDatabaseModel.put("surname", new TableInfo.Column("surname", "TEXT", false, 0));
      _columnsAlertsDatabaseModel.put("email", new TableInfo.Column("email", "TEXT", false, 0));
      _columnsAlertsDatabaseModel.put("fb_uid", new TableInfo.Column("fb_uid", "TEXT", false, 0));
      _columnsAlertsDatabaseModel.put("direction", new TableInfo.Column("direction", "TEXT", false, 0));
      _columnsAlertsDatabaseModel.put("time", new TableInfo.Column("time", "TEXT", false, 0));
      _columnsAlertsDatabaseModel.put("location", new TableInfo.Column("location", "TEXT", false, 0));
      _columnsAlertsDatabaseModel.put("level", new TableInfo.Column("level", "TEXT", false, 0));
      final HashSet<TableInfo.ForeignKey> _foreignKeysAlertsDatabaseModel = new HashSet<TableInfo.ForeignKey>(0);
      final HashSet<TableInfo.Index> _indicesAlertsDatabaseModel = new HashSet<TableInfo.Index>(0);
      final TableInfo _infoAlertsDatabaseModel = new TableInfo("AlertsDatabaseModel", _columnsAlertsDatabaseModel, _foreignKeysAlertsDatabaseModel, _indicesAlertsDatabaseModel);
      final TableInfo _existingAlertsDatabaseModel = TableInfo.read(_db, "AlertsDatabaseModel");
      if (! _infoAlertsDatabaseModel.equals(_existingAlertsDatabaseModel)) {
        throw new IllegalStateException("Migration didn't properly handle AlertsDatabaseModel(za.co.zalvito.callforhelpkt.database.models.AlertsDatabaseModel).\n"
                + " Expected:\n" + _infoAlertsDatabaseModel + "\n"
                + " Found:\n" + _existingAlertsDatabaseModel);
      }
    }
  }
}
