/*
 * Holds a fixed SQL statement with no placeholders that removes every AlertsDatabaseModel row
 * whose direction is the string '1', the same rows getOutgoingAlerts reads.
 */
package app.database.dao;

import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.SharedSQLiteStatement;

class AlertOutgoingDeleteQuery extends SharedSQLiteStatement {
  AlertOutgoingDeleteQuery(final AlertDaoImpl dao, final RoomDatabase database) {
    super(database);
    this.dao = dao;
  }

  final AlertDaoImpl dao;

  @Override
  public String createQuery() {
    final String _query = "DELETE FROM AlertsDatabaseModel WHERE direction = '1'";
    return _query;
  }
}
