package app.database.dao;

import a.a.b.a.f;
import a.a.b.b.b_2;
import a.a.b.b.g;

import app.database.model.Alert;

class AlertDeletionAdapter extends b_2<Alert> {
  AlertDeletionAdapter(final AlertDaoImpl dao, final g database) {
    super(database);
    this.dao = dao;
  }

  final AlertDaoImpl dao;

  @Override
  public String c() {
    // Matches on id alone, so the other fields of the passed Alert play no part.
    return "DELETE FROM `AlertsDatabaseModel` WHERE `id` = ?";
  }

  @Override
  public void a(f stmt, Alert value) {
    stmt.a(1, value.getId());
  }
}
