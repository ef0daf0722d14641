package app.database.dao;

import a.a.b.a.f;
import a.a.b.b.c_2;
import a.a.b.b.g;

import app.database.model.Alert;

class AlertInsertionAdapter extends c_2<Alert> {
  AlertInsertionAdapter(final AlertDaoImpl dao, final g database) {
    super(database);
    this.dao = dao;
  }

  final AlertDaoImpl dao;

  @Override
  public String c() {
    // nullif(?, 0) stores NULL in place of an id of 0; any other id is inserted as given. With OR
    // ABORT a constraint violation stops this statement and undoes its changes.
    return "INSERT OR ABORT INTO `AlertsDatabaseModel`(`id`,`name`,`surname`,`email`,`fb_uid`,`direction`,`time`,`location`,`level`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
  }

  @Override
  public void a(f stmt, Alert value) {
    // Placeholder numbers follow the column list above, starting at 1, so the SQL and these calls
    // must change together.
    stmt.a(1, value.getId());
    // A null field takes the one-argument call with no value; every nullable column below follows
    // this pattern.
    if (value.getName() == null) {
      stmt.a(2);
    } else {
      stmt.a(2, value.getName());
    }
    if (value.getSurname() == null) {
      stmt.a(3);
    } else {
      stmt.a(3, value.getSurname());
    }
    if (value.getEmail() == null) {
      stmt.a(4);
    } else {
      stmt.a(4, value.getEmail());
    }
    if (value.getFbUid() == null) {
      stmt.a(5);
    } else {
      stmt.a(5, value.getFbUid());
    }
    if (value.getDirection() == null) {
      stmt.a(6);
    } else {
      stmt.a(6, value.getDirection());
    }
    if (value.getTime() == null) {
      stmt.a(7);
    } else {
      stmt.a(7, value.getTime());
    }
    if (value.getLocation() == null) {
      stmt.a(8);
    } else {
      stmt.a(8, value.getLocation());
    }
    if (value.getLevel() == null) {
      stmt.a(9);
    } else {
      stmt.a(9, value.getLevel());
    }
  }
}
