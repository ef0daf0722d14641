/*
 * Stores and reads Contact rows of ContactsDatabaseModel through one RoomDatabase passed to the
 * constructor and shared by the three adapters built there. Insert, delete and update each wrap
 * one adapter call in beginTransaction, setTransactionSuccessful and endTransaction, so a thrown
 * error leaves the change rolled back. getAllContacts maps every row back to a Contact, ordered by
 * fb_uid, which the code stores in the Contact's uid field.
 */
package app.database.dao;

import android.database.Cursor;

import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;

import app.data.entity.Contact;

import java.util.ArrayList;
import java.util.List;

public class ContactDaoImpl implements ContactDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<Contact> __insertionAdapterOfContact;

  private final EntityDeletionOrUpdateAdapter<Contact> __deletionAdapterOfContact;

  private final EntityDeletionOrUpdateAdapter<Contact> __updateAdapterOfContact;

  /**
   * Only creates the adapters over the shared database; no SQL runs until one of the methods below
   * is called.
   */
  public ContactDaoImpl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfContact = new ContactInsertionAdapter(this, __db);
    this.__deletionAdapterOfContact = new ContactDeletionAdapter(this, __db);
    this.__updateAdapterOfContact = new ContactUpdateAdapter(this, __db);
  }

  @Override
  public void insertContact(final Contact contact) {
    // If the insert throws, setTransactionSuccessful() is skipped; the finally still calls endTransaction().
    __db.beginTransaction();
    try {
      // A Contact with id 0 is inserted with a NULL id (see ContactInsertionAdapter), while a
      // duplicate nonzero id makes the insert throw.
      __insertionAdapterOfContact.insert(contact);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteContact(final Contact contact) {
    __db.beginTransaction();
    try {
      // Matches by id only; a Contact whose id is absent deletes nothing, and the transaction
      // still commits.
      __deletionAdapterOfContact.handle(contact);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateContacts(final Contact... contacts) {
    // The whole varargs array goes to one adapter call inside one beginTransaction()/endTransaction() pair, not one pair per
    // contact.
    __db.beginTransaction();
    try {
      // An empty array runs no statement and commits an empty transaction. If one contact's update
      // throws, the updates earlier in the same call are rolled back too, because the transaction
      // is never marked successful.
      __updateAdapterOfContact.handleMultiple(contacts);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Contact> getAllContacts() {
    // With no WHERE clause every contact is returned, in fb_uid order; rows with a NULL fb_uid
    // come first because SQLite sorts NULL lowest.
    final String _sql = "SELECT * FROM ContactsDatabaseModel ORDER BY fb_uid";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column positions are found once, before the loop; a missing column throws before any
      // Contact is built.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfSurname = _cursor.getColumnIndexOrThrow("surname");
      final int _cursorIndexOfEmail = _cursor.getColumnIndexOrThrow("email");
      final int _cursorIndexOfFcmToken = _cursor.getColumnIndexOrThrow("fcm_token");
      final int _cursorIndexOfFbUid = _cursor.getColumnIndexOrThrow("fb_uid");
      final int _cursorIndexOfProfImage = _cursor.getColumnIndexOrThrow("prof_image");
      // An empty table gives an empty list, not null.
      final List<Contact> _result = new ArrayList<Contact>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Contact _item;
        _item = new Contact();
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
        // The fb_uid column feeds setUid and prof_image feeds setProfileImage; the column names
        // differ from the setter names.
        _item.setUid(_tmpFbUid);
        final String _tmpProfImage;
        _tmpProfImage = _cursor.getString(_cursorIndexOfProfImage);
        _item.setProfileImage(_tmpProfImage);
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
