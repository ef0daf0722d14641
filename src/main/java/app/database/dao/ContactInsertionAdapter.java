package app.database.dao;

import a.a.b.a.f;
import a.a.b.b.c_2;
import a.a.b.b.g;

import app.database.model.Contact;

class ContactInsertionAdapter extends c_2<Contact> {
  ContactInsertionAdapter(final ContactDaoImpl dao, final g database) {
    super(database);
    this.dao = dao;
  }

  final ContactDaoImpl dao;

  @Override
  public String c() {
    // nullif(?, 0) stores NULL in place of an id of 0; other ids go in as given. OR ABORT aborts
    // this statement on a constraint violation.
    return "INSERT OR ABORT INTO `ContactsDatabaseModel`(`id`,`name`,`surname`,`email`,`fcm_token`,`fb_uid`,`prof_image`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
  }

  @Override
  public void a(f stmt, Contact value) {
    // Placeholders 1 to 7 follow the column list above in order.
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
  }
}
