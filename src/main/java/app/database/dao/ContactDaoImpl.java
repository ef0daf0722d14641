package app.database.dao;

import android.database.Cursor;

import a.a.b.b.b_2;
import a.a.b.b.c_2;
import a.a.b.b.g;
import a.a.b.b.j;

import app.database.model.Contact;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes ContactsDatabaseModel rows; adapters are built once and reused for every call.
 */
public class ContactDaoImpl implements ContactDao {
  private final g __db;

  private final c_2<Contact> __insertionAdapterOfContact;

  private final b_2<Contact> __deletionAdapterOfContact;

  private final b_2<Contact> __updateAdapterOfContact;

  public ContactDaoImpl(final g __db) {
    this.__db = __db;
    this.__insertionAdapterOfContact = new ContactInsertionAdapter(this, __db);
    this.__deletionAdapterOfContact = new ContactDeletionAdapter(this, __db);
    this.__updateAdapterOfContact = new ContactUpdateAdapter(this, __db);
  }

  @Override
  public void insertContact(final Contact contact) {
    // If the insert throws, __db.i() is skipped; the finally still calls __db.d().
    __db.b();
    try {
      __insertionAdapterOfContact.a(contact);
      __db.i();
    } finally {
      __db.d();
    }
  }

  @Override
  public void deleteContact(final Contact contact) {
    // Same bracket as insertContact, around the delete by id.
    __db.b();
    try {
      __deletionAdapterOfContact.a(contact);
      __db.i();
    } finally {
      __db.d();
    }
  }

  @Override
  public void updateContacts(final Contact... contacts) {
    // The whole varargs array goes to one adapter call inside one b()/d() pair, not one pair per
    // contact.
    __db.b();
    try {
      __updateAdapterOfContact.a(contacts);
      __db.i();
    } finally {
      __db.d();
    }
  }

  @Override
  public List<Contact> getAllContacts() {
    // Sorted by fb_uid ascending, where SQLite puts NULLs first; rows with equal fb_uid come back
    // in no fixed order.
    final String _sql = "SELECT * FROM ContactsDatabaseModel ORDER BY fb_uid";
    final j _statement = j.a(_sql, 0);
    final Cursor _cursor = __db.a(_statement);
    try {
      // A missing column makes getColumnIndexOrThrow throw before any row is read.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfSurname = _cursor.getColumnIndexOrThrow("surname");
      final int _cursorIndexOfEmail = _cursor.getColumnIndexOrThrow("email");
      final int _cursorIndexOfFcmToken = _cursor.getColumnIndexOrThrow("fcm_token");
      final int _cursorIndexOfFbUid = _cursor.getColumnIndexOrThrow("fb_uid");
      final int _cursorIndexOfProfImage = _cursor.getColumnIndexOrThrow("prof_image");
      // No rows gives an empty list, never null.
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
        _item.setFbUid(_tmpFbUid);
        final String _tmpProfImage;
        _tmpProfImage = _cursor.getString(_cursorIndexOfProfImage);
        _item.setProfImage(_tmpProfImage);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing in finally releases the cursor on every exit; the cursor is closed before
      // _statement.b().
      _cursor.close();
      _statement.b();
    }
  }
}
