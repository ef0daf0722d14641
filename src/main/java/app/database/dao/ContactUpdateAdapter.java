/*
 * Builds the UPDATE that rewrites all seven columns of the ContactsDatabaseModel row whose id
 * equals the Contact's id. ContactDaoImpl's updateContacts runs it once per contact through
 * handleMultiple.
 */
package app.database.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.RoomDatabase;

import app.data.entity.Contact;

class ContactUpdateAdapter extends EntityDeletionOrUpdateAdapter<Contact> {
  ContactUpdateAdapter(final ContactDaoImpl dao, final RoomDatabase database) {
    super(database);
    this.dao = dao;
  }

  final ContactDaoImpl dao;

  @Override
  public String createQuery() {
    // The id in SET and the id in WHERE are bound from the same getter, so the key stays the same.
    // An id matching no row changes nothing and raises no error.
    return "UPDATE OR ABORT `ContactsDatabaseModel` SET `id` = ?,`name` = ?,`surname` = ?,`email` = ?,`fcm_token` = ?,`fb_uid` = ?,`prof_image` = ? WHERE `id` = ?";
  }

  @Override
  public void bind(SupportSQLiteStatement stmt, Contact value) {
    stmt.bindLong(1, value.getId());
    if (value.getName() == null) {
      stmt.bindNull(2);
    } else {
      stmt.bindString(2, value.getName());
    }
    if (value.getSurname() == null) {
      stmt.bindNull(3);
    } else {
      stmt.bindString(3, value.getSurname());
    }
    if (value.getEmail() == null) {
      stmt.bindNull(4);
    } else {
      stmt.bindString(4, value.getEmail());
    }
    if (value.getFcmToken() == null) {
      stmt.bindNull(5);
    } else {
      stmt.bindString(5, value.getFcmToken());
    }
    if (value.getUid() == null) {
      stmt.bindNull(6);
    } else {
      // Placeholder 6 is fb_uid, filled from getUid; renumber these binds if the column list in
      // createQuery changes.
      stmt.bindString(6, value.getUid());
    }
    if (value.getProfileImage() == null) {
      stmt.bindNull(7);
    } else {
      stmt.bindString(7, value.getProfileImage());
    }
    // id again for the WHERE clause
    stmt.bindLong(8, value.getId());
  }
}
