/*
 * Room entity for one stored alert, holding the other party's details as nullable text.
 */
package app.data.entity

import android.arch.persistence.room.ColumnInfo
import android.arch.persistence.room.Entity
import android.arch.persistence.room.PrimaryKey

/**
 * An alert received (direction "0") or sent (direction "1"), one row of AlertsDatabaseModel.
 */
@Entity(tableName = "AlertsDatabaseModel")
class Alert {
    @PrimaryKey(autoGenerate = true)
    var id: Int = 0
    var name: String? = null
    var surname: String? = null
    var email: String? = null
    @ColumnInfo(name = "fb_uid")
    var fbUid: String? = null
    var direction: String? = null
    /**
     * Stored as text, so ordering by time sorts strings, not dates.
     */
    var time: String? = null
    var location: String? = null
    var level: String? = null
}
