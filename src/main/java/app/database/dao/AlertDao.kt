package app.database.dao

import android.arch.persistence.room.Dao
import android.arch.persistence.room.Delete
import android.arch.persistence.room.Insert
import android.arch.persistence.room.Query
import app.data.entity.Alert

@Dao
interface AlertDao {
    /**
     * OR ABORT: inserting an alert whose id already exists fails. An id of 0 gets a new row.
     */
    @Insert
    fun insertAlert(alert: Alert)

    @Delete
    fun deleteAlert(alert: Alert)

    /**
     * Sent alerts (direction '1'); time is text, so the order is lexical.
     */
    @Query("SELECT * FROM AlertsDatabaseModel WHERE direction = '1' ORDER BY time DESC")
    fun getOutgoingAlerts(): MutableList<Alert>

    @Query("SELECT * FROM AlertsDatabaseModel WHERE direction = '0' ORDER BY time DESC")
    fun getIncomingAlerts(): MutableList<Alert>
}
