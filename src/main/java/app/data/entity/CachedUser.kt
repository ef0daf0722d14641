package app.data.entity

import android.arch.persistence.room.ColumnInfo
import android.arch.persistence.room.Entity
import android.arch.persistence.room.PrimaryKey

/**
 * The signed-in user as cached on this device, one row of UserDatabaseModel.
 */
@Entity(tableName = "UserDatabaseModel")
class CachedUser {
    /**
     * Leaving id at 0 lets SQLite assign a new id on insert.
     */
    @PrimaryKey(autoGenerate = true)
    var id: Int = 0
    var name: String? = null
    var surname: String? = null
    var email: String? = null
    @ColumnInfo(name = "fcm_token")
    var fcmToken: String? = null
    @ColumnInfo(name = "fb_uid")
    var uid: String? = null
    @ColumnInfo(name = "prof_image")
    var profileImage: String? = null
    @ColumnInfo(name = "free_clicks_available")
    var freeClicksAvailable: Int = 0
    @ColumnInfo(name = "paid_clicks_available")
    var paidClicksAvailable: Int = 0
    @ColumnInfo(name = "free_test_clicks_available")
    var freeTestClicksAvailable: Int = 0
    @ColumnInfo(name = "paid_test_clicks_available")
    var paidTestClicksAvailable: Int = 0
    /**
     * yyyyMMdd of the last monthly reset of the free clicks.
     */
    @ColumnInfo(name = "date_clicks_last_reset")
    var dateClicksLastReset: String? = null
}
