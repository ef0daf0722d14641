package app.data.entity

import android.arch.persistence.room.ColumnInfo
import android.arch.persistence.room.Entity
import android.arch.persistence.room.PrimaryKey

/**
 * A member of the user's network, one row of ContactsDatabaseModel.
 */
@Entity(tableName = "ContactsDatabaseModel")
class Contact {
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
}
