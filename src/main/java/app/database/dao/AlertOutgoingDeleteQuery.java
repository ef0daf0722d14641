package app.database.dao;

import a.a.b.b.g;
import a.a.b.b.k;

class AlertOutgoingDeleteQuery extends k {
  AlertOutgoingDeleteQuery(final AlertDaoImpl dao, final g database) {
    super(database);
    this.dao = dao;
  }

  final AlertDaoImpl dao;

  @Override
  public String c() {
    // Removes every row with direction '1', the rows getOutgoingAlerts reads.
    final String _query = "DELETE FROM AlertsDatabaseModel WHERE direction = '1'";
    return _query;
  }
}
