package app.database.dao

import android.arch.persistence.room.Dao
import android.arch.persistence.room.Delete
import android.arch.persistence.room.Insert
import android.arch.persistence.room.OnConflictStrategy
import android.arch.persistence.room.Query
import app.data.entity.Contact

@Dao
interface ContactDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertContact(contact: Contact)

    /**
     * Each contact replaces any row with the same id. An id of 0 gets a newly generated row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertContacts(vararg contacts: Contact)

    /**
     * Sorted using SQLite's default text ordering of name.
     */
    @Query(
        "SELECT * FROM contacts ORDER BY name"
    )
    fun getAllContacts(): MutableList<Contact>?

    @Delete
    fun deleteContact(contact: Contact)
}
