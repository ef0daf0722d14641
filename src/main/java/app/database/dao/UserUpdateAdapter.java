/*
 * Builds the UPDATE that rewrites every column of the UserDatabaseModel row whose id equals the
 * CachedUser's id; UserDaoImpl's updateUsers runs it for each user passed. bind fills placeholders
 * 1 to 12 in SET order and placeholder 13 in the WHERE clause.
 */
package app.database.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.RoomDatabase;

import app.data.entity.CachedUser;

class UserUpdateAdapter extends EntityDeletionOrUpdateAdapter<CachedUser> {
  UserUpdateAdapter(final UserDaoImpl dao, final RoomDatabase database) {
    super(database);
    this.dao = dao;
  }

  final UserDaoImpl dao;

  @Override
  public String createQuery() {
    // Setting id to the same value used in WHERE leaves the key unchanged. An id with no matching
    // row updates nothing without an error, and OR ABORT throws on a constraint failure.
    return "UPDATE OR ABORT `UserDatabaseModel` SET `id` = ?,`name` = ?,`surname` = ?,`email` = ?,`fcm_token` = ?,`fb_uid` = ?,`prof_image` = ?,`free_clicks_available` = ?,`paid_clicks_available` = ?,`free_test_clicks_available` = ?,`paid_test_clicks_available` = ?,`date_clicks_last_reset` = ? WHERE `id` = ?";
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
    // The click counts go straight to bindLong at positions 8 to 11, in the same order as the SET
    // list; swapping two of these lines would store, for example, paid clicks in the free column.
    stmt.bindLong(8, value.getFreeClicksAvailable());
    stmt.bindLong(9, value.getPaidClicksAvailable());
    stmt.bindLong(10, value.getFreeTestClicksAvailable());
    stmt.bindLong(11, value.getPaidTestClicksAvailable());
    if (value.getDateClicksLastReset() == null) {
      stmt.bindNull(12);
    } else {
      stmt.bindString(12, value.getDateClicksLastReset());
    }
    // id again for the WHERE clause
    stmt.bindLong(13, value.getId());
  }
}
