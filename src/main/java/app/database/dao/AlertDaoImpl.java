/*
 * Reads and writes Alert rows of the AlertsDatabaseModel table through one RoomDatabase passed to
 * the constructor, which every helper built there shares. Writes go through adapter objects that
 * own the SQL and the binding of Alert fields. This class wraps each write in a begin/succeed/end
 * transaction, so a thrown error rolls the write back. The two reads share the same row-to-Alert
 * mapping and differ only in the direction string they filter on: '1' for getOutgoingAlerts and
 * '0' for getIncomingAlerts, each with the newest time first.
 */
package app.database.dao;

import android.database.Cursor;

import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;

import app.data.entity.Alert;

import java.util.ArrayList;
import java.util.List;

public class AlertDaoImpl implements AlertDao {
  /**
   * Every adapter and statement below is built against this same database, so their statements run
   * inside the transactions this class opens on it.
   */
  private final RoomDatabase __db;

  /**
   * Builds and runs the INSERT for one Alert; AlertInsertionAdapter shows how an id of 0 is
   * handled.
   */
  private final EntityInsertionAdapter<Alert> __insertionAdapterOfAlert;

  /**
   * Deletes by id only; the other fields of the passed Alert are not looked at.
   */
  private final EntityDeletionOrUpdateAdapter<Alert> __deletionAdapterOfAlert;

  /**
   * Update adapter keyed on id, built here alongside the others.
   */
  private final EntityDeletionOrUpdateAdapter<Alert> __updateAdapterOfAlert;

  /**
   * Reusable statement that deletes every row whose direction is '1', the same value
   * getOutgoingAlerts selects on.
   */
  private final SharedSQLiteStatement __outgoingDeleteQuery;

  /**
   * Reusable statement that deletes every row whose direction is '0', the value getIncomingAlerts
   * selects on.
   */
  private final SharedSQLiteStatement __incomingDeleteQuery;

  /**
   * Each helper receives this DAO and the same database; constructing them runs no SQL, since the
   * statements are prepared only when a method first uses them.
   */
  public AlertDaoImpl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAlert = new AlertInsertionAdapter(this, __db);
    this.__deletionAdapterOfAlert = new AlertDeletionAdapter(this, __db);
    this.__updateAdapterOfAlert = new AlertUpdateAdapter(this, __db);
    this.__outgoingDeleteQuery = new AlertOutgoingDeleteQuery(this, __db);
    this.__incomingDeleteQuery = new AlertIncomingDeleteQuery(this, __db);
  }

  @Override
  public void insertAlert(final Alert alert) {
    // If the adapter throws, setTransactionSuccessful() is skipped, but the finally still calls endTransaction().
    __db.beginTransaction();
    try {
      // A duplicate id or other constraint failure makes INSERT OR ABORT throw here, so the
      // transaction ends without being marked successful.
      __insertionAdapterOfAlert.insert(alert);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAlert(final Alert alert) {
    // Same bracket as insertAlert: setTransactionSuccessful() only after a delete that did not throw, endTransaction() always.
    __db.beginTransaction();
    try {
      // An Alert whose id matches no row deletes nothing and throws nothing, so the transaction
      // still commits.
      __deletionAdapterOfAlert.handle(alert);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Alert> getOutgoingAlerts() {
    // direction is compared as the string '1', so rows with NULL or any other direction appear in
    // neither this list nor getIncomingAlerts. time is read as a String, so ORDER BY follows
    // SQLite's comparison of the stored values; if they are stored as text, '9' comes before '10'
    // in this descending order.
    final String _sql = "SELECT * FROM AlertsDatabaseModel WHERE direction = '1' ORDER BY time DESC";
    // Zero bind arguments because the SQL has no placeholders; the pooled query object goes back
    // through release() in the finally.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column positions are looked up once, before the loop; a missing column throws here, before
      // any Alert is built.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfSurname = _cursor.getColumnIndexOrThrow("surname");
      final int _cursorIndexOfEmail = _cursor.getColumnIndexOrThrow("email");
      final int _cursorIndexOfFbUid = _cursor.getColumnIndexOrThrow("fb_uid");
      final int _cursorIndexOfDirection = _cursor.getColumnIndexOrThrow("direction");
      final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
      final int _cursorIndexOfLocation = _cursor.getColumnIndexOrThrow("location");
      final int _cursorIndexOfLevel = _cursor.getColumnIndexOrThrow("level");
      // The list is sized from the row count; with no matching rows the loop never runs and an
      // empty list, not null, is returned.
      final List<Alert> _result = new ArrayList<Alert>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Alert _item;
        // A fresh Alert is built for each row and filled by setters in column order; string
        // columns holding NULL come back as null fields.
        _item = new Alert();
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
        final String _tmpFbUid;
        _tmpFbUid = _cursor.getString(_cursorIndexOfFbUid);
        _item.setFbUid(_tmpFbUid);
        final String _tmpDirection;
        _tmpDirection = _cursor.getString(_cursorIndexOfDirection);
        _item.setDirection(_tmpDirection);
        final String _tmpTime;
        _tmpTime = _cursor.getString(_cursorIndexOfTime);
        _item.setTime(_tmpTime);
        final String _tmpLocation;
        _tmpLocation = _cursor.getString(_cursorIndexOfLocation);
        _item.setLocation(_tmpLocation);
        final String _tmpLevel;
        _tmpLevel = _cursor.getString(_cursorIndexOfLevel);
        _item.setLevel(_tmpLevel);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing in finally releases the cursor on return and on exceptions alike; the cursor is
      // closed before _statement.release().
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Alert> getIncomingAlerts() {
    // Same as getOutgoingAlerts except for the filter value '0'; any change to the column mapping
    // must be made in both methods.
    final String _sql = "SELECT * FROM AlertsDatabaseModel WHERE direction = '0' ORDER BY time DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfSurname = _cursor.getColumnIndexOrThrow("surname");
      final int _cursorIndexOfEmail = _cursor.getColumnIndexOrThrow("email");
      final int _cursorIndexOfFbUid = _cursor.getColumnIndexOrThrow("fb_uid");
      final int _cursorIndexOfDirection = _cursor.getColumnIndexOrThrow("direction");
      final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
      final int _cursorIndexOfLocation = _cursor.getColumnIndexOrThrow("location");
      final int _cursorIndexOfLevel = _cursor.getColumnIndexOrThrow("level");
      final List<Alert> _result = new ArrayList<Alert>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Alert _item;
        _item = new Alert();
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
        final String _tmpFbUid;
        _tmpFbUid = _cursor.getString(_cursorIndexOfFbUid);
        _item.setFbUid(_tmpFbUid);
        final String _tmpDirection;
        _tmpDirection = _cursor.getString(_cursorIndexOfDirection);
        _item.setDirection(_tmpDirection);
        final String _tmpTime;
        _tmpTime = _cursor.getString(_cursorIndexOfTime);
        _item.setTime(_tmpTime);
        final String _tmpLocation;
        _tmpLocation = _cursor.getString(_cursorIndexOfLocation);
        _item.setLocation(_tmpLocation);
        final String _tmpLevel;
        _tmpLevel = _cursor.getString(_cursorIndexOfLevel);
        _item.setLevel(_tmpLevel);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Same cleanup order as the outgoing query: close the cursor first, then hand the query back
      // to the pool.
      _cursor.close();
      _statement.release();
    }
  }
}
