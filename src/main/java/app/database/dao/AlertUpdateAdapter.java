/*
 * Turns one Alert into an UPDATE of the row whose id equals the Alert's id, rewriting all nine
 * columns from its getters. bind fills placeholders 1 to 9 in SET order and placeholder 10 in the
 * WHERE clause.
 */
package app.database.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.RoomDatabase;

import app.data.entity.Alert;

class AlertUpdateAdapter extends EntityDeletionOrUpdateAdapter<Alert> {
  AlertUpdateAdapter(final AlertDaoImpl dao, final RoomDatabase database) {
    super(database);
    this.dao = dao;
  }

  final AlertDaoImpl dao;

  @Override
  public String createQuery() {
    // Because SET and WHERE both get the same id, the key itself does not change. An id matching
    // no row updates nothing without an error, and OR ABORT makes a constraint failure throw.
    return "UPDATE OR ABORT `AlertsDatabaseModel` SET `id` = ?,`name` = ?,`surname` = ?,`email` = ?,`fb_uid` = ?,`direction` = ?,`time` = ?,`location` = ?,`level` = ? WHERE `id` = ?";
  }

  @Override
  public void bind(SupportSQLiteStatement stmt, Alert value) {
    // Placeholder 1 and placeholder 10 must read the same id; binding different values would move
    // the row to a new key.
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
    if (value.getFbUid() == null) {
      stmt.bindNull(5);
    } else {
      stmt.bindString(5, value.getFbUid());
    }
    if (value.getDirection() == null) {
      stmt.bindNull(6);
    } else {
      stmt.bindString(6, value.getDirection());
    }
    if (value.getTime() == null) {
      stmt.bindNull(7);
    } else {
      stmt.bindString(7, value.getTime());
    }
    if (value.getLocation() == null) {
      stmt.bindNull(8);
    } else {
      stmt.bindString(8, value.getLocation());
    }
    if (value.getLevel() == null) {
      stmt.bindNull(9);
    } else {
      stmt.bindString(9, value.getLevel());
    }
    // id again for the WHERE clause
    stmt.bindLong(10, value.getId());
  }
}
