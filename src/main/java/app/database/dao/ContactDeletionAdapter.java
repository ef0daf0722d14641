/*
 * Supplies ContactDaoImpl's delete-by-id SQL and binds the Contact's id into its single
 * placeholder.
 */
package app.database.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.RoomDatabase;

import app.data.entity.Contact;

class ContactDeletionAdapter extends EntityDeletionOrUpdateAdapter<Contact> {
  ContactDeletionAdapter(final ContactDaoImpl dao, final RoomDatabase database) {
    super(database);
    this.dao = dao;
  }

  final ContactDaoImpl dao;

  @Override
  public String createQuery() {
    return "DELETE FROM `ContactsDatabaseModel` WHERE `id` = ?";
  }

  @Override
  public void bind(SupportSQLiteStatement stmt, Contact value) {
    // Other fields are ignored: a Contact with id 4 and any name deletes the row with id 4.
    stmt.bindLong(1, value.getId());
  }
}
