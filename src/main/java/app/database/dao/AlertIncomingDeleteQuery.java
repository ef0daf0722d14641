/*
 * Holds a fixed SQL statement with no placeholders that removes every AlertsDatabaseModel row
 * whose direction is the string '0', the same rows getIncomingAlerts reads.
 */
package app.database.dao;

import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.SharedSQLiteStatement;

class AlertIncomingDeleteQuery extends SharedSQLiteStatement {
  AlertIncomingDeleteQuery(final AlertDaoImpl dao, final RoomDatabase database) {
    super(database);
    this.dao = dao;
  }

  final AlertDaoImpl dao;

  @Override
  public String createQuery() {
    final String _query = "DELETE FROM AlertsDatabaseModel WHERE direction = '0'";
    return _query;
  }
}
