package app.database.dao

import android.arch.persistence.room.Dao
import android.arch.persistence.room.Insert
import android.arch.persistence.room.Query
import android.arch.persistence.room.Update
import app.data.entity.CachedUser

@Dao
interface UserDao {
    /**
     * OR ABORT: a user whose id already exists fails; update that one instead.
     */
    @Insert
    fun insertUser(user: CachedUser)

    @Update
    fun updateUsers(vararg users: CachedUser)

    /**
     * No ORDER BY, so the row order is not guaranteed.
     */
    @Query("SELECT * FROM UserDatabaseModel")
    fun getAllUsers(): MutableList<CachedUser>
}
