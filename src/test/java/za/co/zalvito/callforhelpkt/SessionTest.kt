/*
 * Checks what the main screen does once a signed-in user reaches it. It caches the user and writes
 * their Firebase record, keeps the instance token, follows location fixes, starts the keep-alive
 * service, reads billing and fills the drawer. Each test sets its starting state before the screen
 * starts, because the outcome depends on it: the billing catalogue, Firebase records, a cached
 * user, or the firstRun flag. record() reads a user's Firebase node as a map so that the tests can
 * compare single fields such as email, fcm_token or contacts.
 */
package za.co.zalvito.callforhelpkt

import android.Manifest
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.SystemClock
import android.support.v4.view.GravityCompat
import android.support.v4.widget.DrawerLayout
import android.widget.ImageView
import android.widget.TextView
import alerts.received.ReceivedAlertsFragment
import app.cloud.sync.DateUtils
import app.data.entity.CachedUser
import com.android.billingclient.api.BillingClient
import com.google.firebase.iid.FirebaseInstanceId
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import app.ui.ids.ViewIds
import za.co.zalvito.callforhelpkt.activities.MainActivity
import za.co.zalvito.callforhelpkt.app.CallForHelpApp
import za.co.zalvito.callforhelpkt.services.KeepMeAliveService
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SessionTest {

    /**
     * The cast is unchecked, so each test relies on users/<uid> holding an object node whose keys
     * are Firebase field names.
     */
    @Suppress("UNCHECKED_CAST")
    private fun record(uid: String) = Host.firebase("users/$uid") as Map<String, Any?>

    @Test
    fun theMainScreenStartsTheSession() {
        // Listed before the screen starts, because the billing query only answers with products
        // already listed. Its price, R 10, is what accountName is expected to hold below.
        BillingClient.listProduct("unlimited_month", "Month", "A month", "R 10")
        val photo = Host.ImageServer()
        val main = Host.startMain(photo = photo.url).get()
        val image = File(Host.filesDir, "profile_image.png")
        // The file check waits for the photo to be saved, since the header image and the request
        // count below depend on it.
        Host.waitFor("the profile photo") { image.exists() }

        // the cached user, and its record in Firebase
        assertEquals("Ann", Host.user().name)
        assertEquals("Smith", Host.user().surname)
        // A first start gives the default number of free clicks and stamps today's date, in
        // DateUtils' form, as the last reset.
        assertEquals(CallForHelpApp.getDefaultFreeClicks(), Host.user().freeClicksAvailable)
        assertEquals(DateUtils.getCurrentDate(), Host.user().dateClicksLastReset)
        assertEquals("ann@example.com", record("uid-ann")["email"])
        // the instance token is kept, and pushed with the user on the first start
        val token = FirebaseInstanceId.getInstance().instanceId.result!!.token
        // result!! expects the instance-ID task to be complete by now. The same token must be both
        // in the Properties preferences and in the user's record.
        assertEquals(token, Host.app.getSharedPreferences("Properties", 0).getString("token", null))
        assertEquals(token, record("uid-ann")["fcm_token"])
        // location updates follow the device's fixes
        shadowOf(Host.app.getSystemService(LocationManager::class.java)).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            // The fix carries the current wall time and elapsed-realtime stamp. The idle call
            // after it gives the app's location listener its turn before lastLocation is read.
            latitude = -33.9; longitude = 18.4; time = System.currentTimeMillis(); elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        })
        Host.idle()
        // A delta of 0.0 means the latitude must come through exactly.
        assertEquals(-33.9, CallForHelpApp.lastLocation!!.latitude, 0.0)
        // the keep-alive service and billing
        assertEquals(KeepMeAliveService::class.java.name, shadowOf(Host.app).nextStartedService.component!!.className)
        // TestApp.reset() leaves pendingAction at -1, so 0 shows that starting the session set it.
        assertEquals(0, CallForHelpApp.pendingAction)
        // accountName must hold the price of the product listed at the top of the test.
        assertEquals("R 10", CallForHelpApp.accountName)
        // the drawer's header, and its items
        main.findViewById<DrawerLayout>(ViewIds.drawer_layout).openDrawer(GravityCompat.START, false)
        assertEquals("Ann Smith", main.findViewById<TextView>(ViewIds.name_surname).text.toString())
        assertEquals("ann@example.com", main.findViewById<TextView>(ViewIds.email).text.toString())
        assertNotNull(main.findViewById<ImageView>(ViewIds.profile_image).drawable)
        // One request in all: the photo is downloaded once, not again when the header is shown.
        assertEquals(1, photo.requests.get())
        // Selecting the received-alerts item must put ReceivedAlertsFragment into content_frame
        // and set the action-bar title to that item's label.
        Host.openDrawerItem(main, R.id.nav_alerts_in)
        assertTrue(main.supportFragmentManager.findFragmentById(R.id.content_frame) is ReceivedAlertsFragment)
        assertEquals(main.getString(R.string.nav_alerts_in), main.supportActionBar!!.title)
        photo.stop()
    }

    @Test
    fun withoutPermissionsTheyAreAskedForAndTheSessionWaits() {
        // Starts MainActivity directly with the extras that sign-in passes on (see SignInTest),
        // with no permissions granted yet.
        val intent = Intent(Host.app, MainActivity::class.java).putExtra("display_name", "Ann Smith")
            .putExtra("email", "ann@example.com").putExtra("uid", "uid-ann")
        val main = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        Host.idle()
        val request = shadowOf(main).lastRequestedPermission
        // The app's permission request code. The same code must be passed back to
        // onRequestPermissionsResult below.
        assertEquals(5, request.requestCode)
        assertTrue(request.requestedPermissions.contains(Manifest.permission.ACCESS_FINE_LOCATION))
        // No user is cached while the request is unanswered: the session has not started.
        assertTrue(Host.db.miscDao().getAllUsers().isEmpty())

        Host.grantPermissions()
        // Zeros in the results array grant every permission, because PERMISSION_GRANTED is 0.
        main.onRequestPermissionsResult(5, request.requestedPermissions, IntArray(request.requestedPermissions.size))
        Host.idle()
        // Only after the grant does the session start and cache the user from the intent's uid.
        assertEquals("uid-ann", Host.user().uid)
    }

    @Test
    fun theFirstRunOfAnExistingAccountTakesItsCountsAndContactsFromFirebase() {
        val thisMonth = DateUtils.getCurrentDate()
        // The reset date is this month's, so no monthly refill applies and the counts must be
        // taken as they are. For example, free_clicks_available stays 0 rather than going back to
        // the default.
        Host.setFirebase("users/uid-ann", mapOf("uid" to "uid-ann", "name" to "Ann", "free_clicks_available" to 0,
            "paid_clicks_available" to 2, "free_test_clicks_available" to 3, "paid_test_clicks_available" to 0,
            "date_clicks_last_reset" to thisMonth, "contacts" to listOf("uid-bo")))
        Host.setFirebase("users/uid-bo", mapOf("uid" to "uid-bo", "name" to "Bo", "email" to "bo@example.com"))
        Host.startMain()
        // Bo's details come from his own record, which is read after Ann's, so the test waits
        // until the contact row exists.
        Host.waitFor("Bo's contact") { Host.db.userDao().getAllContacts().isNotEmpty() }

        // 2 paid clicks and 0 free clicks come from Firebase, where a new user would get the
        // default free clicks.
        assertEquals(2, Host.user().paidClicksAvailable)
        assertEquals(0, Host.user().freeClicksAvailable)
        // no surname and no picture in Bo's record: nothing stands for them
        assertEquals(listOf("Bo", "", ""), Host.db.userDao().getAllContacts().single().run { listOf(name, surname, profileImage) })
        // Ann's contacts list in Firebase stays as it was: one uid.
        assertEquals(listOf("uid-bo"), record("uid-ann")["contacts"])
    }

    @Test
    fun aNewMonthGivesTheFreeClicksBackAndKeepsThePaidOnes() {
        // With firstRun false and a cached user, this start is a later start of the app rather
        // than a first run.
        Host.app.getSharedPreferences("Properties", 0).edit().putBoolean("firstRun", false).commit()
        Host.db.miscDao().insertUser(CachedUser().apply {
            // An earlier month's reset date, with both free counts at 0 and 4 paid clicks, so the
            // start must refill only the free counts.
            uid = "uid-ann"; freeClicksAvailable = 0; freeTestClicksAvailable = 0; paidClicksAvailable = 4; dateClicksLastReset = "20250101"
        })
        val main = Host.startMain().get()

        assertEquals(CallForHelpApp.getDefaultFreeClicks(), Host.user().freeClicksAvailable)
        assertEquals(CallForHelpApp.getDefaultFreeTestClicks(), Host.user().freeTestClicksAvailable)
        assertEquals(4, Host.user().paidClicksAvailable)
        // Firebase gives integer values back as Long, hence 4L. The paid count is written to the
        // record unchanged.
        assertEquals(4L, record("uid-ann")["paid_clicks_available"])
        // Only one cached row: the refill updates Ann's user instead of adding a second one.
        assertNull(Host.db.miscDao().getAllUsers().getOrNull(1))
        // signed in without a photo, the drawer's header still shows the name and email
        main.findViewById<DrawerLayout>(ViewIds.drawer_layout).openDrawer(GravityCompat.START, false)
        // This start passes no photo, yet the header text fields must still be filled.
        assertEquals("Ann Smith", main.findViewById<TextView>(ViewIds.name_surname).text.toString())
        assertEquals("ann@example.com", main.findViewById<TextView>(ViewIds.email).text.toString())
    }
}
