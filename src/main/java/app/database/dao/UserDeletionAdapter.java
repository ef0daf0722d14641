/*
 * Supplies the delete-by-id SQL for UserDatabaseModel and binds a CachedUser's id as its only
 * argument.
 */
package app.database.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.RoomDatabase;

import app.data.entity.CachedUser;

class UserDeletionAdapter extends EntityDeletionOrUpdateAdapter<CachedUser> {
  UserDeletionAdapter(final UserDaoImpl dao, final RoomDatabase database) {
    super(database);
    this.dao = dao;
  }

  final UserDaoImpl dao;

  @Override
  public String createQuery() {
    return "DELETE FROM `UserDatabaseModel` WHERE `id` = ?";
  }

  @Override
  public void bind(SupportSQLiteStatement stmt, CachedUser value) {
    // Only the id matters: a CachedUser with id 3 removes row 3 regardless of its click counts or
    // other fields.
    stmt.bindLong(1, value.getId());
  }
}
