package app.data.entity

import android.arch.persistence.room.Entity
import android.arch.persistence.room.PrimaryKey

@Entity(tableName = "cached_records")
class CachedUser {
    /**
     * The caller supplies userId; REPLACE inserts match on it.
     */
    @PrimaryKey
    var userId: Int = 0
    lateinit var eventName: String
    lateinit var eventType: String
    lateinit var eventDetail: String
    lateinit var eventSource: String
    lateinit var eventTarget: String
    lateinit var eventNote: String
    var startHour: Int = 0
    var startMinute: Int = 0
    var endHour: Int = 0
    var endMinute: Int = 0
    /**
     * Unlike the lateinit fields, this has a default and may be left unset.
     */
    var lastResetDate: String = ""
}
