/*
 * Turns one Alert into an INSERT on AlertsDatabaseModel: createQuery gives the SQL with nine
 * placeholders, and bind fills them from the Alert's getters in the same column order.
 * AlertDaoImpl's insertAlert runs it inside its transaction.
 */
package app.database.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;

import app.data.entity.Alert;

class AlertInsertionAdapter extends EntityInsertionAdapter<Alert> {
  AlertInsertionAdapter(final AlertDaoImpl dao, final RoomDatabase database) {
    super(database);
    this.dao = dao;
  }

  final AlertDaoImpl dao;

  @Override
  public String createQuery() {
    // nullif(?, 0) stores NULL instead of an id of 0, so an Alert with id 0 is inserted with a
    // NULL id, while id 12 is inserted as 12. OR ABORT makes a duplicate id throw instead of
    // replacing the row.
    return "INSERT OR ABORT INTO `AlertsDatabaseModel`(`id`,`name`,`surname`,`email`,`fb_uid`,`direction`,`time`,`location`,`level`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
  }

  @Override
  public void bind(SupportSQLiteStatement stmt, Alert value) {
    // Placeholder numbers are 1-based and follow the column list in createQuery; adding or
    // reordering a column means renumbering every bind below.
    stmt.bindLong(1, value.getId());
    // Each string field binds NULL when it is null instead of passing null to bindString.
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
  }
}
