/*
 * Builds the INSERT for one CachedUser into UserDatabaseModel: createQuery lists twelve columns,
 * and bind fills the matching placeholders from the getters. String fields get a null check, and
 * the four click counts are bound directly. UserDaoImpl's insertUser runs it inside its
 * transaction.
 */
package app.database.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;

import app.data.entity.CachedUser;

class UserInsertionAdapter extends EntityInsertionAdapter<CachedUser> {
  UserInsertionAdapter(final UserDaoImpl dao, final RoomDatabase database) {
    super(database);
    this.dao = dao;
  }

  final UserDaoImpl dao;

  @Override
  public String createQuery() {
    // nullif(?, 0) stores NULL in id when the CachedUser's id is 0, and stores any other id as
    // given. OR ABORT turns a duplicate id into an exception rather than a replacement.
    return "INSERT OR ABORT INTO `UserDatabaseModel`(`id`,`name`,`surname`,`email`,`fcm_token`,`fb_uid`,`prof_image`,`free_clicks_available`,`paid_clicks_available`,`free_test_clicks_available`,`paid_test_clicks_available`,`date_clicks_last_reset`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public void bind(SupportSQLiteStatement stmt, CachedUser value) {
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
      stmt.bindString(6, value.getUid());
    }
    if (value.getProfileImage() == null) {
      stmt.bindNull(7);
    } else {
      stmt.bindString(7, value.getProfileImage());
    }
    // The click counts, placeholders 8 to 11, are bound with bindLong without a null branch; 5
    // free clicks binds 5 at position 8.
    stmt.bindLong(8, value.getFreeClicksAvailable());
    stmt.bindLong(9, value.getPaidClicksAvailable());
    stmt.bindLong(10, value.getFreeTestClicksAvailable());
    stmt.bindLong(11, value.getPaidTestClicksAvailable());
    if (value.getDateClicksLastReset() == null) {
      stmt.bindNull(12);
    } else {
      stmt.bindString(12, value.getDateClicksLastReset());
    }
  }
}
