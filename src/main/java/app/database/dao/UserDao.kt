package app.database.dao

import android.arch.persistence.room.Dao
import android.arch.persistence.room.Insert
import android.arch.persistence.room.OnConflictStrategy
import android.arch.persistence.room.Query
import app.data.entity.CachedUser

@Dao
interface UserDao {
    /**
     * userId is not generated, so a record with an existing userId overwrites the cached one.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertRecord(cachedRecord: CachedUser)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertRecords(vararg cachedRecords: CachedUser)

    /**
     * No ORDER BY, so the row order is not guaranteed.
     */
    @Query("SELECT * FROM cached_records")
    fun getAllRecords(): List<CachedUser>?
}
