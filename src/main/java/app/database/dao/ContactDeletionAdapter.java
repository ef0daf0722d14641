package app.database.dao;

import a.a.b.a.f;
import a.a.b.b.b_2;
import a.a.b.b.g;

import app.database.model.Contact;

class ContactDeletionAdapter extends b_2<Contact> {
  ContactDeletionAdapter(final ContactDaoImpl dao, final g database) {
    super(database);
    this.dao = dao;
  }

  final ContactDaoImpl dao;

  @Override
  public String c() {
    // Only the id of the passed Contact is used; an id with no row deletes nothing.
    return "DELETE FROM `ContactsDatabaseModel` WHERE `id` = ?";
  }

  @Override
  public void a(f stmt, Contact value) {
    stmt.a(1, value.getId());
  }
}
