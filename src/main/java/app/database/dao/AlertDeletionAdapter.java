/*
 * Supplies the delete-by-id SQL and binds an Alert's id into it; AlertDaoImpl's deleteAlert runs
 * it through the adapter's handle call.
 */
package app.database.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.RoomDatabase;

import app.data.entity.Alert;

class AlertDeletionAdapter extends EntityDeletionOrUpdateAdapter<Alert> {
  AlertDeletionAdapter(final AlertDaoImpl dao, final RoomDatabase database) {
    super(database);
    this.dao = dao;
  }

  final AlertDaoImpl dao;

  @Override
  public String createQuery() {
    return "DELETE FROM `AlertsDatabaseModel` WHERE `id` = ?";
  }

  @Override
  public void bind(SupportSQLiteStatement stmt, Alert value) {
    // Only the id is bound, to placeholder 1; an Alert with id 7 removes the row with id 7
    // whatever its other fields hold.
    stmt.bindLong(1, value.getId());
  }
}
