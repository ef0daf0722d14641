package app.database.dao;

import a.a.b.a.f;
import a.a.b.b.b_2;
import a.a.b.b.g;

import app.database.model.Contact;

class ContactUpdateAdapter extends b_2<Contact> {
  ContactUpdateAdapter(final ContactDaoImpl dao, final g database) {
    super(database);
    this.dao = dao;
  }

  final ContactDaoImpl dao;

  @Override
  public String c() {
    // Every SET column is rewritten from the passed Contact; nothing is merged with the stored
    // row. An id with no row changes nothing.
    return "UPDATE OR ABORT `ContactsDatabaseModel` SET `id` = ?,`name` = ?,`surname` = ?,`email` = ?,`fcm_token` = ?,`fb_uid` = ?,`prof_image` = ? WHERE `id` = ?";
  }

  @Override
  public void a(f stmt, Contact value) {
    // Slots 1 to 7 follow the SET order; slot 8 is the WHERE id.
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
    // id again for the WHERE clause
    stmt.a(8, value.getId());
  }
}
