/*
 * Holds one process-wide Room database named "user-database". It is built lazily on the first
 * getDatabase call and kept in the companion until clearInstance drops it. Opening a version-1
 * file runs the 1→2 migration, which adds click-count and reset-date columns to the
 * UserDatabaseModel table.
 */
package za.co.zalvito.callforhelpkt.database.database

import android.arch.persistence.db.SupportSQLiteDatabase
import android.arch.persistence.room.Room
import android.arch.persistence.room.RoomDatabase
import android.arch.persistence.room.migration.Migration
import android.content.Context
import app.database.dao.AlertDao
import app.database.dao.ContactDao
import app.database.dao.UserDao

abstract class AppDatabase : RoomDatabase() {

    companion object {
        /**
         * Each added column carries a default, so rows already present get values: one free click,
         * ten free test clicks and no paid ones. The reset-date column is the only one left
         * nullable.
         */
        private val MIGRATION_1_2 : Migration = object : Migration(1, 2) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("ALTER TABLE UserDatabaseModel ADD COLUMN free_clicks_available INTEGER NOT NULL DEFAULT 1")
                database.execSQL("ALTER TABLE UserDatabaseModel ADD COLUMN paid_clicks_available INTEGER NOT NULL DEFAULT 0")
                database.execSQL("ALTER TABLE UserDatabaseModel ADD COLUMN free_test_clicks_available INTEGER NOT NULL DEFAULT 10")
                database.execSQL("ALTER TABLE UserDatabaseModel ADD COLUMN paid_test_clicks_available INTEGER NOT NULL DEFAULT 0")
                database.execSQL("ALTER TABLE UserDatabaseModel ADD COLUMN date_clicks_last_reset TEXT DEFAULT '20181211'")
            }
        }

        private var instance: AppDatabase? = null

        fun getDatabase(context: Context?): AppDatabase? {
            // A null context, or an exception while building, leaves instance null. That call then
            // returns null, and the next call tries to build again.
            if (instance == null) {
                var database: AppDatabase? = null
                if (context != null) {
                    try {
                        // allowMainThreadQueries lets callers run DAO queries on the UI thread
                        // without Room rejecting them.
                        database = Room.databaseBuilder(context, AppDatabase::class.java,
                                "user-database").addMigrations(getMigration()).allowMainThreadQueries().build()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }
                instance = database

            }
            return instance
        }

        fun getMigration(): Migration {
            return MIGRATION_1_2
        }

        /**
         * Only forgets the cached reference; the next getDatabase call builds a new database
         * object.
         */
        fun clearInstance() {
            instance = null

        }
    }

    abstract fun alertDao(): AlertDao

    abstract fun userDao() : ContactDao

    abstract fun miscDao(): UserDao
}
