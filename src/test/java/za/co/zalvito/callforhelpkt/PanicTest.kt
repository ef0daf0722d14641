/*
 * Tests for sending alerts: the panic button alerts every stored contact, and a card's test button
 * alerts one contact. Each test starts an FCM endpoint and the main activity through Host, and
 * adds contacts both to Firebase and to the local table. It then presses a button and waits for
 * stored outgoing alerts or a toast. Sent messages are read back from the endpoint by recipient
 * token and parsed as JSON. setClicks fixes the cached user's counters beforehand, and the tests
 * check which counter drops, that a failed send gives the click back and that a subscription
 * spends none.
 */
package za.co.zalvito.callforhelpkt

import android.location.Location
import android.support.v7.widget.RecyclerView
import android.view.View
import alerts.received.MyNetworkFragment
import app.data.entity.Contact
import app.ui.ids.ViewIds
import com.android.billingclient.api.BillingClient
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import stubs.fcm.FcmEndpoint
import za.co.zalvito.callforhelpkt.activities.MainActivity
import za.co.zalvito.callforhelpkt.app.CallForHelpApp
import java.net.URLEncoder

@RunWith(RobolectricTestRunner::class)
class PanicTest {

    private fun outgoing() = Host.db.alertDao().getOutgoingAlerts()

    /**
     * True only when the latest toast matches the string resource; earlier toasts are not checked.
     */
    private fun toast(id: Int) = ShadowToast.getTextOfLatestToast() == Host.app.getString(id)

    /** A contact stored on this device, whose own record (with its token) is in Firebase. */
    private fun addContact(uid: String, name: String) {
        // The token is "tok-" plus the uid, which message() and messagesFor rely on to find what
        // was sent.
        Host.setFirebase("users/$uid", mapOf("uid" to uid, "name" to name, "fcm_token" to "tok-$uid"))
        Host.db.userDao().insertContact(Contact().apply {
            this.uid = uid; this.name = name; surname = "Ng"; email = "$name@example.com"
        })
    }

    /**
     * Writes all four click counters on the cached user; paid test clicks are always set to zero.
     */
    private fun setClicks(free: Int, paid: Int = 0, freeTest: Int = 0) = Host.db.miscDao().updateUsers(Host.user().apply {
        freeClicksAvailable = free; paidClicksAvailable = paid; freeTestClicksAvailable = freeTest; paidTestClicksAvailable = 0
    })

    /**
     * ViewIds.button is the panic button.
     */
    private fun MainActivity.panic() = findViewById<View>(ViewIds.button).performClick()

    /** Opens My network from the drawer and presses the test button on the first contact card. */
    private fun MainActivity.testFirstContact() {
        Host.openDrawerItem(this, R.id.nav_network)
        // Confirms the drawer swapped in the network fragment before its list is read.
        assertTrue(supportFragmentManager.findFragmentById(R.id.content_frame) is MyNetworkFragment)
        val list = findViewById<RecyclerView>(ViewIds.qr_recycler)
        // measure(0, 0) measures with unspecified size, and the 480 by 800 layout creates at least
        // the first card. getChildAt(0) is null if there is no contact, which makes the test fail.
        list.measure(0, 0); list.layout(0, 0, 480, 800)
        list.getChildAt(0).findViewById<View>(R.id.test_button).performClick()
    }

    /**
     * single() fails unless exactly one message was sent to that token.
     */
    private fun message(fcm: FcmEndpoint, uid: String): JsonNode = ObjectMapper().readTree(fcm.messagesFor("tok-$uid").single())

    @Test
    fun thePanicButtonAlertsEveryContact() {
        val fcm = Host.startFcm()
        val main = Host.startMain().get()
        addContact("uid-bo", "Bo")
        addContact("uid-cy", "Cy")
        // The location is set before the press and is sent as "latitude|longitude".
        CallForHelpApp.lastLocation = Location("gps").apply { latitude = -33.9; longitude = 18.4 }
        main.panic()
        // Sending runs asynchronously, so the test waits until both outgoing rows are stored.
        Host.waitFor("two alerts stored") { outgoing().size == 2 }

        val sent = message(fcm, "uid-bo")
        assertEquals("Ann", sent["data"]["from_name"].asText())
        assertEquals("Smith", sent["data"]["from_surname"].asText())
        assertEquals("ann@example.com", sent["data"]["from_email"].asText())
        assertEquals("uid-ann", sent["data"]["from_uid"].asText())
        // A panic is sent at level "2" with high priority.
        assertEquals("2", sent["data"]["alert_level"].asText())
        assertEquals("-33.9|18.4", sent["data"]["location"].asText())
        assertEquals("high", sent["android"]["priority"].asText())
        // The endpoint sees an authorization of "key=" followed by the app's API key.
        assertEquals("key=" + CallForHelpApp.getApiKey(), fcm.lastAuthorization())
        assertEquals("2", message(fcm, "uid-cy")["data"]["alert_level"].asText())

        val alert = outgoing().single { it.fbUid == "uid-bo" }
        // The stored outgoing alert has direction "1", level "2", the contact's name and the sent
        // location.
        assertEquals(listOf("1", "2", "Bo", "-33.9|18.4"), listOf(alert.direction, alert.level, alert.name, alert.location))
        // The message carries the stored time URL-encoded as UTF-8.
        assertEquals(sent["data"]["time"].asText(), URLEncoder.encode(alert.time, "utf8"))
        assertTrue(toast(R.string.alert_sent))
        // one click for the whole panic, also in the user's record in Firebase
        assertEquals(0, Host.user().freeClicksAvailable)
        // The Firebase record holds the count as a Long, hence 0L.
        assertEquals(0L, (Host.firebase("users/uid-ann") as Map<*, *>)["free_clicks_available"])
        fcm.stop()
    }

    @Test
    fun theTestButtonSendsALevelZeroAlertToThatContact() {
        val fcm = Host.startFcm()
        val main = Host.startMain().get()
        addContact("uid-bo", "Bo")
        // The test button is pressed with no location set.
        main.testFirstContact()
        Host.waitFor("the test alert stored") { outgoing().isNotEmpty() }

        val sent = message(fcm, "uid-bo")
        assertEquals("0", sent["data"]["alert_level"].asText())
        // Without a location, a test alert says "unknown" and goes at normal priority.
        assertEquals("unknown", sent["data"]["location"].asText())
        assertEquals("normal", sent["android"]["priority"].asText())
        assertEquals("0", outgoing().single().level)
        // A test spends one free test click and leaves the free panic clicks at their default.
        assertEquals(CallForHelpApp.getDefaultFreeTestClicks() - 1, Host.user().freeTestClicksAvailable)
        assertEquals(CallForHelpApp.getDefaultFreeClicks(), Host.user().freeClicksAvailable)
        fcm.stop()
    }

    @Test
    fun withNoContactOrNoClickLeftNothingIsSent() {
        val fcm = Host.startFcm()
        val main = Host.startMain().get()
        // With no contacts stored, the press only shows the no_contacts toast.
        main.panic()
        assertTrue(toast(R.string.no_contacts))

        addContact("uid-bo", "Bo")
        // With no free clicks left (paid and test clicks are also zero), the panic shows
        // clicks_depleted and the test button shows test_clicks_depleted.
        setClicks(free = 0)
        main.panic()
        assertTrue(toast(R.string.clicks_depleted))
        main.testFirstContact()
        assertTrue(toast(R.string.test_clicks_depleted))
        Host.idle()
        // Neither press reached the contact's token.
        assertTrue(fcm.messagesFor("tok-uid-bo").isEmpty())
        assertEquals(0, Host.user().freeClicksAvailable)
        fcm.stop()
    }

    @Test
    fun freeClicksAreSpentBeforePaidOnes() {
        val fcm = Host.startFcm()
        val main = Host.startMain().get()
        addContact("uid-bo", "Bo")
        // One free and two paid clicks: the first press spends the free one (0, 2), the second a
        // paid one (0, 1). The counts are read right after each press, before the sends are
        // confirmed.
        setClicks(free = 1, paid = 2)
        main.panic()
        assertEquals(listOf(0, 2), Host.user().let { listOf(it.freeClicksAvailable, it.paidClicksAvailable) })
        main.panic()
        assertEquals(listOf(0, 1), Host.user().let { listOf(it.freeClicksAvailable, it.paidClicksAvailable) })
        Host.waitFor("both alerts sent") { outgoing().size == 2 }
        fcm.stop()
    }

    @Test
    fun aFailedSendShowsTheFailureAndGivesTheClickBack() {
        val fcm = Host.startFcm()
        val main = Host.startMain().get()
        addContact("uid-bo", "Bo")
        // One free panic click and one free test click, to check that each is returned after a
        // failure.
        setClicks(free = 1, freeTest = 1)
        // the endpoint refuses the request
        CallForHelpApp.fcmBaseUrl = CallForHelpApp.fcmBaseUrl.replace("/fcm/", "/gone/")
        main.panic()
        Host.waitFor("the failure") { toast(R.string.alert_send_failed) }
        // The click spent on the failed panic is given back.
        assertEquals(1, Host.user().freeClicksAvailable)

        // the server can't be reached: a panic and a test alert
        fcm.stop()
        // Clears the earlier failure toast; otherwise the wait below would pass at once on the old
        // one.
        ShadowToast.reset()
        main.panic()
        Host.waitFor("the failure") { toast(R.string.alert_send_failed) }
        assertEquals(1, Host.user().freeClicksAvailable)
        ShadowToast.reset()
        main.testFirstContact()
        Host.waitFor("the failure") { toast(R.string.alert_send_failed) }
        // The test click is given back too, and failed sends store no outgoing alert.
        assertEquals(1, Host.user().freeTestClicksAvailable)
        assertTrue(outgoing().isEmpty())
    }

    @Test
    fun anActiveSubscriptionSpendsNoClick() {
        // The purchase is recorded with the current time before the activity starts.
        BillingClient.recordPurchase("unlimited_month", System.currentTimeMillis())
        val fcm = Host.startFcm()
        val main = Host.startMain().get()
        addContact("uid-bo", "Bo")
        // With zero clicks, the alert is still sent and both counters stay at zero.
        setClicks(free = 0)
        main.panic()
        Host.waitFor("the alert sent") { outgoing().isNotEmpty() }
        assertEquals(1, fcm.messagesFor("tok-uid-bo").size)
        assertEquals(0, Host.user().freeClicksAvailable)
        assertEquals(0, Host.user().paidClicksAvailable)
        fcm.stop()
    }
}
