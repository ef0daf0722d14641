package app.database.dao;

import a.a.b.a.f;
import a.a.b.b.b_2;
import a.a.b.b.g;

import app.database.model.Alert;

class AlertUpdateAdapter extends b_2<Alert> {
  AlertUpdateAdapter(final AlertDaoImpl dao, final g database) {
    super(database);
    this.dao = dao;
  }

  final AlertDaoImpl dao;

  @Override
  public String c() {
    // id is both set and matched, so every column of the row with that id is rewritten from the
    // passed Alert; an id with no row changes nothing.
    return "UPDATE OR ABORT `AlertsDatabaseModel` SET `id` = ?,`name` = ?,`surname` = ?,`email` = ?,`fb_uid` = ?,`direction` = ?,`time` = ?,`location` = ?,`level` = ? WHERE `id` = ?";
  }

  @Override
  public void a(f stmt, Alert value) {
    // Slots 1 to 9 follow the SET order; the WHERE id is bound last.
    stmt.a(1, value.getId());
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
    // id again for the WHERE clause
    stmt.a(10, value.getId());
  }
}
