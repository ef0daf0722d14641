package app.database.dao;

import a.a.b.a.f;
import a.a.b.b.b_2;
import a.a.b.b.g;

import app.database.model.CachedUser;

class UserDeletionAdapter extends b_2<CachedUser> {
  UserDeletionAdapter(final UserDaoImpl dao, final g database) {
    super(database);
    this.dao = dao;
  }

  final UserDaoImpl dao;

  @Override
  public String c() {
    // Matches on id only; the other CachedUser fields play no part in the delete.
    return "DELETE FROM `UserDatabaseModel` WHERE `id` = ?";
  }

  @Override
  public void a(f stmt, CachedUser value) {
    stmt.a(1, value.getId());
  }
}
