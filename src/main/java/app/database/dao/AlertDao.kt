package app.database.dao

import android.arch.persistence.room.Dao
import android.arch.persistence.room.Delete
import android.arch.persistence.room.Insert
import android.arch.persistence.room.OnConflictStrategy
import android.arch.persistence.room.Query
import app.data.entity.Alert

@Dao
interface AlertDao {
    /**
     * REPLACE means inserting an alert whose id already exists overwrites that row instead of
     * failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAlert(Alert: Alert)

    @Delete
    fun deleteAlert(Alert: Alert)

    /**
     * The status must match exactly, and dateSent is text, so the order is lexical.
     */
    @Query(
        "SELECT * FROM alerts WHERE status = \"pending\" ORDER BY dateSent"
    )
    fun getPendingAlerts(): MutableList<Alert>?

    @Query(
        "SELECT * FROM alerts WHERE status = \"sent\" ORDER BY dateSent"
    )
    fun getSentAlerts(): MutableList<Alert>?
}
