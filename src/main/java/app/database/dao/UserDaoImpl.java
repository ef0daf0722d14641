/*
 * Stores and reads CachedUser rows of UserDatabaseModel through one RoomDatabase passed to the
 * constructor and shared by the insertion, deletion and update adapters built there. insertUser
 * and updateUsers each wrap an adapter call in a transaction that commits only if the call returns
 * normally. getAllUsers reads every row back into CachedUser objects, including four integer click
 * counts and a date read as a String.
 */
package app.database.dao;

import android.database.Cursor;

import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;

import app.data.entity.CachedUser;

import java.util.ArrayList;
import java.util.List;

public class UserDaoImpl implements UserDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<CachedUser> __insertionAdapterOfCachedUser;

  private final EntityDeletionOrUpdateAdapter<CachedUser> __deletionAdapterOfCachedUser;

  private final EntityDeletionOrUpdateAdapter<CachedUser> __updateAdapterOfCachedUser;

  /**
   * Creating the adapters runs no SQL; statements are prepared when a method first needs them.
   */
  public UserDaoImpl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCachedUser = new UserInsertionAdapter(this, __db);
    this.__deletionAdapterOfCachedUser = new UserDeletionAdapter(this, __db);
    this.__updateAdapterOfCachedUser = new UserUpdateAdapter(this, __db);
  }

  @Override
  public void insertUser(final CachedUser user) {
    // If the insert throws, setTransactionSuccessful() is skipped; the finally still calls endTransaction().
    __db.beginTransaction();
    try {
      // With id 0 the row is inserted with a NULL id (see UserInsertionAdapter), while a duplicate
      // nonzero id makes INSERT OR ABORT throw.
      __insertionAdapterOfCachedUser.insert(user);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateUsers(final CachedUser... users) {
    // All users passed go to one adapter call inside one beginTransaction()/endTransaction() pair.
    __db.beginTransaction();
    try {
      // Each user is updated by its id. If the third of five throws, the first two are rolled back
      // with it, because the transaction is never marked successful; an empty call commits
      // nothing.
      __updateAdapterOfCachedUser.handleMultiple(users);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<CachedUser> getAllUsers() {
    // No WHERE and no ORDER BY: every row is returned in whatever order SQLite yields, so callers
    // should not rely on position.
    final String _sql = "SELECT * FROM UserDatabaseModel";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // All twelve column positions are found before the loop; a missing column throws before any
      // CachedUser is made.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfSurname = _cursor.getColumnIndexOrThrow("surname");
      final int _cursorIndexOfEmail = _cursor.getColumnIndexOrThrow("email");
      final int _cursorIndexOfFcmToken = _cursor.getColumnIndexOrThrow("fcm_token");
      final int _cursorIndexOfFbUid = _cursor.getColumnIndexOrThrow("fb_uid");
      final int _cursorIndexOfProfImage = _cursor.getColumnIndexOrThrow("prof_image");
      final int _cursorIndexOfFreeClicksAvailable = _cursor.getColumnIndexOrThrow("free_clicks_available");
      final int _cursorIndexOfPaidClicksAvailable = _cursor.getColumnIndexOrThrow("paid_clicks_available");
      final int _cursorIndexOfFreeTestClicksAvailable = _cursor.getColumnIndexOrThrow("free_test_clicks_available");
      final int _cursorIndexOfPaidTestClicksAvailable = _cursor.getColumnIndexOrThrow("paid_test_clicks_available");
      final int _cursorIndexOfDateClicksLastReset = _cursor.getColumnIndexOrThrow("date_clicks_last_reset");
      // No rows gives an empty list, never null.
      final List<CachedUser> _result = new ArrayList<CachedUser>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final CachedUser _item;
        _item = new CachedUser();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item.setName(_tmpName);
        final String _tmpSurname;
        _tmpSurname = _cursor.getString(_cursorIndexOfSurname);
        _item.setSurname(_tmpSurname);
        final String _tmpEmail;
        _tmpEmail = _cursor.getString(_cursorIndexOfEmail);
        _item.setEmail(_tmpEmail);
        final String _tmpFcmToken;
        _tmpFcmToken = _cursor.getString(_cursorIndexOfFcmToken);
        _item.setFcmToken(_tmpFcmToken);
        final String _tmpFbUid;
        _tmpFbUid = _cursor.getString(_cursorIndexOfFbUid);
        // fb_uid goes to setUid and prof_image to setProfileImage, names that differ from the
        // columns.
        _item.setUid(_tmpFbUid);
        final String _tmpProfImage;
        _tmpProfImage = _cursor.getString(_cursorIndexOfProfImage);
        _item.setProfileImage(_tmpProfImage);
        final int _tmpFreeClicksAvailable;
        // The four click counts are read with getInt, while the adapters write them with bindLong;
        // each value comes back as a Java int.
        _tmpFreeClicksAvailable = _cursor.getInt(_cursorIndexOfFreeClicksAvailable);
        _item.setFreeClicksAvailable(_tmpFreeClicksAvailable);
        final int _tmpPaidClicksAvailable;
        _tmpPaidClicksAvailable = _cursor.getInt(_cursorIndexOfPaidClicksAvailable);
        _item.setPaidClicksAvailable(_tmpPaidClicksAvailable);
        final int _tmpFreeTestClicksAvailable;
        _tmpFreeTestClicksAvailable = _cursor.getInt(_cursorIndexOfFreeTestClicksAvailable);
        _item.setFreeTestClicksAvailable(_tmpFreeTestClicksAvailable);
        final int _tmpPaidTestClicksAvailable;
        _tmpPaidTestClicksAvailable = _cursor.getInt(_cursorIndexOfPaidTestClicksAvailable);
        _item.setPaidTestClicksAvailable(_tmpPaidTestClicksAvailable);
        final String _tmpDateClicksLastReset;
        _tmpDateClicksLastReset = _cursor.getString(_cursorIndexOfDateClicksLastReset);
        // date_clicks_last_reset is carried as a String in both directions; this code does not
        // parse it.
        _item.setDateClicksLastReset(_tmpDateClicksLastReset);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing in finally releases the cursor on every exit; the cursor is closed before
      // _statement.release().
      _cursor.close();
      _statement.release();
    }
  }
}
