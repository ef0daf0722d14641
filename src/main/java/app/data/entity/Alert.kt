package app.data.entity

import android.arch.persistence.room.Entity
import android.arch.persistence.room.PrimaryKey

/**
 * Every lateinit field must be set before insert, or reading it throws.
 */
@Entity(tableName = "alerts")
class Alert {
    @PrimaryKey(autoGenerate = true)
    var id: Int = 0
    lateinit var status: String
    lateinit var message: String
    lateinit var address: String
    lateinit var name: String
    lateinit var location : String
    lateinit var phoneNumber: String
    lateinit var dateSent: String
    lateinit var time: String
}
