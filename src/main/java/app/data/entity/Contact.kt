package app.data.entity

import android.arch.persistence.room.Entity
import android.arch.persistence.room.PrimaryKey

@Entity(tableName = "contacts")
class Contact {
    /**
     * Leaving id at 0 lets Room assign a new id on insert.
     */
    @PrimaryKey(autoGenerate = true)
    var id: Int = 0
    lateinit var name: String
    lateinit var phone: String
    lateinit var email: String
    lateinit var company: String
    lateinit var note: String
    lateinit var imageUri: String
}
