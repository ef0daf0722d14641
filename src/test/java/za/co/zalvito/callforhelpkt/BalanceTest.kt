/*
 * Checks the balances screen and subscription handling against BillingClient, whose products and
 * purchases each test records first. openBalances seeds one cached user with known counts and
 * opens the screen from the drawer. The tests read the four balance labels, the subscription label
 * and the buy button, and check that spending clicks leaves the stored counts alone while a
 * subscription is active.
 */
package za.co.zalvito.callforhelpkt

import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import alerts.received.BalanceFragment
import app.cloud.sync.ClickSyncHelper
import app.cloud.sync.DateUtils
import app.data.entity.CachedUser
import com.android.billingclient.api.BillingClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import app.ui.ids.ViewIds
import za.co.zalvito.callforhelpkt.activities.MainActivity
import za.co.zalvito.callforhelpkt.app.CallForHelpApp
import java.time.Duration
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class BalanceTest {

    /**
     * One day in milliseconds, used for purchase times relative to now.
     */
    private val day = 86_400_000L

    /** The store's four subscriptions, as its owner lists them. */
    private fun listProducts() {
        // The arguments are id, title, description and price; the buy dialog shows the description
        // and price joined by " - ", and the active-subscription label uses the title.
        BillingClient.listProduct("unlimited_month", "One month", "A month", "R 10")
        BillingClient.listProduct("unlimited_quarter", "Three months", "A quarter", "R 25")
        BillingClient.listProduct("unlimited_semester", "Six months", "Half a year", "R 45")
        BillingClient.listProduct("unlimited_year", "One year", "A year", "R 80")
    }

    /** A returning user with these counts this month, signed in; the balances screen opened from the drawer. */
    private fun openBalances(free: Int = 1, paid: Int = 4, freeTest: Int = 7, paidTest: Int = 2): MainActivity {
        // Marks the first run as done in the app's "Properties" preferences before the activity
        // starts.
        Host.app.getSharedPreferences("Properties", 0).edit().putBoolean("firstRun", false).commit()
        Host.db.miscDao().insertUser(CachedUser().apply {
            uid = "uid-ann"; freeClicksAvailable = free; paidClicksAvailable = paid
            // With the reset date set to today the counts show unchanged, as the first test
            // checks.
            freeTestClicksAvailable = freeTest; paidTestClicksAvailable = paidTest; dateClicksLastReset = DateUtils.getCurrentDate()
        })
        val main = Host.startMain().get()
        Host.openDrawerItem(main, R.id.nav_balances)
        Host.idle()
        assertTrue(main.supportFragmentManager.findFragmentById(R.id.content_frame) is BalanceFragment)
        return main
    }

    private fun MainActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * The order differs from openBalances' parameters: the defaults 1, 4, 7, 2 read back as 1, 7,
     * 4, 2.
     */
    private fun MainActivity.counts() = listOf(ViewIds.free_clicks_balance, ViewIds.free_test_clicks_balance,
        ViewIds.paid_clicks_balance, ViewIds.paid_test_clicks_balance).map { text(it) }

    @Test
    fun theBalancesScreenShowsTheFourCounts() {
        val main = openBalances()

        assertEquals(listOf("Free clicks left: 1", "Free test clicks left: 7", "Paid clicks left: 4", "Paid test clicks left: 2"), main.counts())
        // With no subscription, the subscription label is gone and the buy button shows.
        assertEquals(View.GONE, main.findViewById<View>(ViewIds.subs_lbl).visibility)
        assertEquals(View.VISIBLE, main.findViewById<View>(ViewIds.buy_button).visibility)
    }

    @Test
    fun buyingASubscriptionRunsTheBillingFlowWhichEndsUnpaid() {
        listProducts()
        val main = openBalances()
        main.findViewById<Button>(ViewIds.buy_button).performClick()
        Host.idle()
        val dialog = ShadowDialog.getLatestDialog()
        val group = dialog.findViewById<RadioGroup>(R.id.radio_group)
        assertEquals(listOf("A month - R 10", "A quarter - R 25", "Half a year - R 45", "A year - R 80"),
            (0 until group.childCount).map { (group.getChildAt(it) as RadioButton).text.toString() })
        // The first option starts out checked.
        assertTrue((group.getChildAt(0) as RadioButton).isChecked)

        // the purchase button does nothing in its first second
        dialog.findViewById<Button>(R.id.complete_purchase_button).performClick()
        assertTrue(dialog.isShowing)
        // Advancing the looper a full second makes the button take clicks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000))
        (group.getChildAt(2) as RadioButton).isChecked = true
        dialog.findViewById<Button>(R.id.complete_purchase_button).performClick()
        Host.idle()

        assertFalse(dialog.isShowing)
        // The fragment keeps the index of the chosen option, which is 2 for the third.
        assertEquals(2, (main.supportFragmentManager.findFragmentById(R.id.content_frame) as BalanceFragment).selectedOption)
        // the store answered: the flow ended, and nothing was bought
        assertEquals("Purchases Updated", ShadowToast.getTextOfLatestToast())
        // No purchase was recorded, so nothing is active, the paid count stays at 4 and the buy
        // button still shows.
        assertTrue(CallForHelpApp.purchases!!.isEmpty())
        assertFalse(ClickSyncHelper.hasActiveSubscription(main))
        assertEquals("Paid clicks left: 4", main.text(ViewIds.paid_clicks_balance))
        assertEquals(View.VISIBLE, main.findViewById<View>(ViewIds.buy_button).visibility)
    }

    @Test
    fun anActiveSubscriptionShowsItsNameAndSpendsNoClicks() {
        listProducts()
        // Bought a day ago, well inside a quarter.
        BillingClient.recordPurchase("unlimited_quarter", Date().time - day)
        val main = openBalances()

        // With a subscription the screen shows 999 for every count in place of the stored ones.
        assertEquals(listOf("Free clicks left: 999", "Free test clicks left: 999", "Paid clicks left: 999", "Paid test clicks left: 999"), main.counts())
        assertEquals("Active subscription: Three months", main.text(ViewIds.subs_lbl))
        assertEquals(View.VISIBLE, main.findViewById<View>(ViewIds.subs_lbl).visibility)
        assertEquals(View.GONE, main.findViewById<View>(ViewIds.buy_button).visibility)
        // Spending clicks now must leave the stored counts as they were seeded.
        ClickSyncHelper.decrementClicks(main)
        ClickSyncHelper.decrementTestClicks(main)
        val user = Host.db.miscDao().getAllUsers().single()
        assertEquals(listOf(1, 4, 7, 2), listOf(user.freeClicksAvailable, user.paidClicksAvailable,
            user.freeTestClicksAvailable, user.paidTestClicksAvailable))
    }

    @Test
    fun aSubscriptionIsActiveWhileCurrentOrWithinItsTermInTheHistory() {
        // No user is seeded here; only the store's answer is checked.
        val main = Host.startMain().get()
        /** The billing client answers again with what the store now holds. */
        fun active(): Boolean {
            // Runs the billing setup callback again so that the app queries the store once more.
            main.onBillingSetupFinished(0)
            Host.idle()
            return ClickSyncHelper.hasActiveSubscription(main)
        }

        assertFalse(active())
        // A month bought 32 days ago has run out.
        BillingClient.recordPurchaseHistory("unlimited_month", Date().time - 32 * day)
        assertFalse(active())
        // A year bought 300 days ago is still within its term, and its id becomes
        // CallForHelpApp.authToken.
        BillingClient.recordPurchaseHistory("unlimited_year", Date().time - 300 * day)
        assertTrue(active())
        assertEquals("unlimited_year", CallForHelpApp.authToken)

        // a current purchase counts whatever its date
        BillingClient.clearPurchases()
        // A current purchase that is 400 days old still counts, unlike history entries of that
        // age.
        BillingClient.recordPurchase("unlimited_month", Date().time - 400 * day)
        assertTrue(active())
        assertEquals("unlimited_month", CallForHelpApp.authToken)
    }
}
