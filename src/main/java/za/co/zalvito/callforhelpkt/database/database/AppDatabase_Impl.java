package za.co.zalvito.callforhelpkt.database.database;

import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;

import app.database.dao.AlertDao;
import app.database.dao.AlertDaoImpl;
import app.database.dao.ContactDao;
import app.database.dao.ContactDaoImpl;
import app.database.dao.UserDao;
import app.database.dao.UserDaoImpl;

/**
 * Room database exposing three DAOs. Each DAO is created on first request and then reused for the
 * life of this object.
 */
public class AppDatabase_Impl extends AppDatabase {
  private volatile UserDao userDao;

  private volatile ContactDao contactDao;

  private volatile AlertDao alertDao;

  /**
   * The volatile field lets the unlocked read see a fully built DAO. The second null check inside
   * the lock stops two racing threads from each creating their own instance.
   */
  @Override
  public AlertDao alertDao() {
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

  /**
   * Same double-checked lazy creation as alertDao, backed by the contactDao field.
   */
  @Override
  public ContactDao userDao() {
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

  /**
   * Same double-checked lazy creation as alertDao, backed by the userDao field.
   */
  @Override
  public UserDao miscDao() {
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
    // These names must match the tables created in AppDatabaseCallback. Observers of a table not
    // listed here are never notified of changes.
    return new InvalidationTracker(this, "UserDatabaseModel","ContactsDatabaseModel","AlertsDatabaseModel");
  }

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Schema version 2, with its identity hash and legacy hash
    final RoomOpenHelper _openHelper = new RoomOpenHelper(configuration, new AppDatabaseCallback(this, 2), "efa146952f2af321d4cbb75a8c243da8", "9d714755bce1bc40332d0d20c952003e");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openHelper)
        .build();
    // The configured factory builds the real SQLite helper, and RoomOpenHelper is its callback.
    // Create, upgrade and open events therefore reach AppDatabaseCallback.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }
}
