/*
 * Checks the app's database on its own. It runs a user, a contact and an alert through the DAOs
 * and back, and it upgrades a version-1 file to the current schema with the click columns filled
 * in.
 */
package za.co.zalvito.callforhelpkt

import android.database.sqlite.SQLiteDatabase
import app.data.entity.Alert
import app.data.entity.CachedUser
import app.data.entity.Contact
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DatabaseTest {

    @Test
    fun aUserAContactAndAnAlertGoInAndComeBackOut() {
        val db = Host.db
        db.miscDao().insertUser(CachedUser().apply {
            name = "Ann"; uid = "uid-ann"; fcmToken = "tok"; freeClicksAvailable = 1; paidTestClicksAvailable = 4; dateClicksLastReset = "20250101"
        })
        // The entity is read back first so that the update targets the stored row; only the paid
        // count changes, to 3.
        db.miscDao().updateUsers(db.miscDao().getAllUsers().single().apply { paidClicksAvailable = 3 })
        db.userDao().insertContact(Contact().apply { name = "Bo"; uid = "uid-bo"; email = "bo@example.com"; profileImage = "http://x/bo.png" })
        db.alertDao().insertAlert(Alert().apply { name = "Cy"; fbUid = "uid-cy"; direction = "0"; level = "2"; time = "t"; location = "unknown" })

        val user = db.miscDao().getAllUsers().single()
        assertEquals(listOf("Ann", "uid-ann", "tok", "20250101"), listOf(user.name, user.uid, user.fcmToken, user.dateClicksLastReset))
        // Free test clicks were never set, so they come back as 0.
        assertEquals(listOf(1, 3, 0, 4), listOf(user.freeClicksAvailable, user.paidClicksAvailable, user.freeTestClicksAvailable, user.paidTestClicksAvailable))
        val contact = db.userDao().getAllContacts().single()
        assertEquals(listOf("Bo", "uid-bo", "bo@example.com", "http://x/bo.png"), listOf(contact.name, contact.uid, contact.email, contact.profileImage))
        val alert = db.alertDao().getIncomingAlerts().single()
        assertEquals(listOf("Cy", "uid-cy", "2", "t", "unknown"), listOf(alert.name, alert.fbUid, alert.level, alert.time, alert.location))
        // Direction "0" files the alert as incoming only.
        assertEquals(0, db.alertDao().getOutgoingAlerts().size)
    }

    @Test
    fun aVersionOneDatabaseGetsTheClickColumnsWithTheirDefaults() {
        // The file must exist before Host.db is first read below, so that the app finds an old
        // database to upgrade instead of creating a new one; the parent folder may not exist yet.
        val file = Host.app.getDatabasePath("user-database").apply { parentFile!!.mkdirs() }
        SQLiteDatabase.openOrCreateDatabase(file, null).apply {
            execSQL("CREATE TABLE UserDatabaseModel (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, name TEXT, surname TEXT, email TEXT, fcm_token TEXT, fb_uid TEXT, prof_image TEXT)")
            execSQL("CREATE TABLE ContactsDatabaseModel (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, name TEXT, surname TEXT, email TEXT, fcm_token TEXT, fb_uid TEXT, prof_image TEXT)")
            execSQL("CREATE TABLE AlertsDatabaseModel (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, name TEXT, surname TEXT, email TEXT, fb_uid TEXT, direction TEXT, time TEXT, location TEXT, level TEXT)")
            execSQL("INSERT INTO UserDatabaseModel (name, fb_uid) VALUES (?, ?)", arrayOf("Ann", "uid-ann"))
            // Setting version writes SQLite's user_version, which the app's database reads when it
            // decides to upgrade from version 1.
            version = 1
            close()
        }

        val user = Host.db.miscDao().getAllUsers().single()
        assertEquals("uid-ann", user.uid)
        // Columns missing from the old table take their defaults: 1 free, 0 paid, 10 free test and
        // 0 paid test.
        assertEquals(listOf(1, 0, 10, 0), listOf(user.freeClicksAvailable, user.paidClicksAvailable, user.freeTestClicksAvailable, user.paidTestClicksAvailable))
        assertEquals("20181211", user.dateClicksLastReset)
    }
}
