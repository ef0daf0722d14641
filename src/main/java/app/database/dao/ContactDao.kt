package app.database.dao

import android.arch.persistence.room.Dao
import android.arch.persistence.room.Delete
import android.arch.persistence.room.Insert
import android.arch.persistence.room.Query
import android.arch.persistence.room.Update
import app.data.entity.Contact

@Dao
interface ContactDao {
    /**
     * OR ABORT: a contact whose id already exists fails. An id of 0 gets a newly generated row.
     */
    @Insert
    fun insertContact(contact: Contact)

    @Delete
    fun deleteContact(contact: Contact)

    /**
     * Each contact replaces the columns of the row with the same id.
     */
    @Update
    fun updateContacts(vararg contacts: Contact)

    /**
     * Sorted by fb_uid, using SQLite's default text ordering.
     */
    @Query("SELECT * FROM ContactsDatabaseModel ORDER BY fb_uid")
    fun getAllContacts(): MutableList<Contact>
}
