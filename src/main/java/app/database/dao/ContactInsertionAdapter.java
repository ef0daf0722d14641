/*
 * Builds the INSERT for one Contact into ContactsDatabaseModel; bind fills the seven placeholders
 * from the Contact's getters in the order createQuery lists the columns.
 */
package app.database.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;

import app.data.entity.Contact;

class ContactInsertionAdapter extends EntityInsertionAdapter<Contact> {
  ContactInsertionAdapter(final ContactDaoImpl dao, final RoomDatabase database) {
    super(database);
    this.dao = dao;
  }

  final ContactDaoImpl dao;

  @Override
  public String createQuery() {
    // nullif turns an id of 0 into NULL, and any other id is inserted as given. OR ABORT makes a
    // constraint clash throw rather than overwrite the existing row.
    return "INSERT OR ABORT INTO `ContactsDatabaseModel`(`id`,`name`,`surname`,`email`,`fcm_token`,`fb_uid`,`prof_image`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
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
    // getUid supplies the fb_uid column at placeholder 6; as with the other string fields, null
    // binds NULL.
    if (value.getUid() == null) {
      stmt.bindNull(6);
    } else {
      stmt.bindString(6, value.getUid());
    }
    if (value.getProfileImage() == null) {
      stmt.bindNull(7);
    } else {
      stmt.bindString(7, value.getProfileImage());
    }
  }
}
