package app.database.dao;

import a.a.b.b.g;
import a.a.b.b.k;

class AlertIncomingDeleteQuery extends k {
  AlertIncomingDeleteQuery(final AlertDaoImpl dao, final g database) {
    super(database);
    this.dao = dao;
  }

  final AlertDaoImpl dao;

  @Override
  public String c() {
    // Removes every row with direction '0', the rows getIncomingAlerts reads.
    final String _query = "DELETE FROM AlertsDatabaseModel WHERE direction = '0'";
    return _query;
  }
}
