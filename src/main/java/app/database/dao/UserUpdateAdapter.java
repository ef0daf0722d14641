package app.database.dao;

import a.a.b.a.f;
import a.a.b.b.b_2;
import a.a.b.b.g;

import app.database.model.CachedUser;

class UserUpdateAdapter extends b_2<CachedUser> {
  UserUpdateAdapter(final UserDaoImpl dao, final g database) {
    super(database);
    this.dao = dao;
  }

  final UserDaoImpl dao;

  @Override
  public String c() {
    // All twelve columns, click counts included, come from the passed object. An update from an
    // older copy overwrites counts written since it was read.
    return "UPDATE OR ABORT `UserDatabaseModel` SET `id` = ?,`name` = ?,`surname` = ?,`email` = ?,`fcm_token` = ?,`fb_uid` = ?,`prof_image` = ?,`free_clicks_available` = ?,`paid_clicks_available` = ?,`free_test_clicks_available` = ?,`paid_test_clicks_available` = ?,`date_clicks_last_reset` = ? WHERE `id` = ?";
  }

  @Override
  public void a(f stmt, CachedUser value) {
    // Slots 1 to 12 follow the SET order; slot 13 is the WHERE id.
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
    if (value.getFcmToken() == null) {
      stmt.a(5);
    } else {
      stmt.a(5, value.getFcmToken());
    }
    if (value.getFbUid() == null) {
      stmt.a(6);
    } else {
      stmt.a(6, value.getFbUid());
    }
    if (value.getProfImage() == null) {
      stmt.a(7);
    } else {
      stmt.a(7, value.getProfImage());
    }
    // Counts go in slots 8 to 11 with no null branch.
    stmt.a(8, value.getFreeClicksAvailable());
    stmt.a(9, value.getPaidClicksAvailable());
    stmt.a(10, value.getFreeTestClicksAvailable());
    stmt.a(11, value.getPaidTestClicksAvailable());
    if (value.getDateClicksLastReset() == null) {
      stmt.a(12);
    } else {
      stmt.a(12, value.getDateClicksLastReset());
    }
    // id again for the WHERE clause
    stmt.a(13, value.getId());
  }
}
