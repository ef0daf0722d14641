package app.database.dao;

import a.a.b.a.f;
import a.a.b.b.c_2;
import a.a.b.b.g;

import app.database.model.CachedUser;

class UserInsertionAdapter extends c_2<CachedUser> {
  UserInsertionAdapter(final UserDaoImpl dao, final g database) {
    super(database);
    this.dao = dao;
  }

  final UserDaoImpl dao;

  @Override
  public String c() {
    // Twelve columns with twelve placeholders. nullif(?, 0) stores NULL in place of an id of 0,
    // and OR ABORT aborts the statement on a constraint violation.
    return "INSERT OR ABORT INTO `UserDatabaseModel`(`id`,`name`,`surname`,`email`,`fcm_token`,`fb_uid`,`prof_image`,`free_clicks_available`,`paid_clicks_available`,`free_test_clicks_available`,`paid_test_clicks_available`,`date_clicks_last_reset`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public void a(f stmt, CachedUser value) {
    // Placeholders follow the column list above, starting at 1.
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
    // The four click counts are bound without a null check, unlike the text columns and the reset
    // date.
    stmt.a(8, value.getFreeClicksAvailable());
    stmt.a(9, value.getPaidClicksAvailable());
    stmt.a(10, value.getFreeTestClicksAvailable());
    stmt.a(11, value.getPaidTestClicksAvailable());
    if (value.getDateClicksLastReset() == null) {
      stmt.a(12);
    } else {
      stmt.a(12, value.getDateClicksLastReset());
    }
  }
}
