/*
 * Drives the received and sent alert screens through MainActivity's drawer, with alerts stored
 * straight into the database. Every check compares what the list shows with what the database
 * still holds, so a delete must reach storage and not just the adapter. settle advances the main
 * looper a full second before each assertion on buttons or rows.
 */
package za.co.zalvito.callforhelpkt

import android.content.Intent
import android.os.Looper
import android.support.design.widget.FloatingActionButton
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import app.data.entity.Alert
import app.ui.ids.ViewIds
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import za.co.zalvito.callforhelpkt.activities.AlertActivity
import za.co.zalvito.callforhelpkt.activities.MainActivity
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AlertListsTest {

    /**
     * Direction "0" means incoming and "1" outgoing, matching names(direction); the fixed surname
     * makes each row read as the name followed by " Ng".
     */
    private fun store(direction: String, name: String, time: String) = Host.db.alertDao().insertAlert(Alert().apply {
        this.direction = direction; this.name = name; surname = "Ng"; email = "$name@example.com"; fbUid = "uid-$name"
        this.time = time; location = "-33.9|18.4"; level = "2"
    })

    /** Lets the screen lay out, the buttons fade and the delayed deletes run. */
    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    /** Chooses the drawer item [item] on [main]; the list of the screen it opens. */
    private fun open(item: Int, main: MainActivity): RecyclerView {
        Host.openDrawerItem(main, item)
        settle()
        // Any item other than the received screen is taken to open the sent list.
        val list = if (item == R.id.nav_alerts_in) ViewIds.recv_alerts_recycler else ViewIds.sent_alerts_recycler
        return main.findViewById(list)
    }

    /**
     * Reads only the attached child views, which is what is laid out rather than the adapter's
     * data.
     */
    private fun rows(list: RecyclerView) = (0 until list.childCount).map { list.getChildAt(it) }
    private fun names(list: RecyclerView) = rows(list).map { it.findViewById<TextView>(R.id.contact_name_surname).text.toString() }
    /**
     * single fails the test when no row starts with the name, or when more than one does.
     */
    private fun row(list: RecyclerView, name: String) = rows(list).single { it.findViewById<TextView>(R.id.contact_name_surname).text.startsWith(name) }
    /**
     * Full alpha is also required, so a button that is still fading counts as hidden.
     */
    private fun shown(view: View) = view.visibility == View.VISIBLE && view.alpha == 1f
    /**
     * Reads the database directly, to check what a delete removed from storage.
     */
    private fun names(direction: String) = with(Host.db.alertDao()) { if (direction == "0") getIncomingAlerts() else getOutgoingAlerts() }.map { it.name }

    @Test
    fun theReceivedAlertsScreenListsOpensSelectsDeletesAndReloads() {
        // The alerts are stored out of time order, so the newest-first order asserted below comes
        // from the list and not from insertion order.
        store("0", "Al", "2025-01-01 10:00:00"); store("0", "Cy", "2025-03-01 10:00:00"); store("0", "Bo", "2025-02-01 10:00:00")
        // An outgoing alert that must stay off this screen and survive its delete all.
        store("1", "Di", "2025-04-01 10:00:00")
        val main = Host.startMain()
        val list = open(R.id.nav_alerts_in, main.get())
        assertEquals(listOf("Cy Ng", "Bo Ng", "Al Ng"), names(list))

        // a tap opens the alert from the database
        row(list, "Bo").performClick()
        // The tap starts an activity rather than showing anything itself, so the intent is read
        // from the shadow.
        val opened = shadowOf(main.get()).nextStartedActivity
        assertEquals(AlertActivity::class.java.name, opened.component!!.className)
        // The extras carry the tapped row's values, not those of the first or last row.
        assertEquals(listOf("Bo", "2025-02-01 10:00:00", "0", "0"), listOf("from_name", "time", "direction", "alert_level").map { opened.getStringExtra(it) })
        assertTrue(opened.getBooleanExtra("from_db", false))

        // a long press selects: delete selected takes just that one
        val label = main.get().findViewById<TextView>(ViewIds.rcv_fabs_label)
        val deleteSelected = main.get().findViewById<FloatingActionButton>(ViewIds.delete_selected_recv_fab)
        val deleteAll = main.get().findViewById<FloatingActionButton>(ViewIds.delete_all_recv_fab)
        // The tapped row is position 1 in the newest-first list, hence rebound(1, 0): a selected
        // card, then an unselected one.
        row(list, "Bo").performLongClick()
        settle()
        assertEquals(Host.selectedAndNot(main.get()), Host.rebound(main.get(), ViewIds.recv_alerts_recycler, 1, 0))
        assertEquals(main.get().getString(R.string.del_sel_alerts), label.text.toString())
        assertTrue(shown(deleteSelected))
        // Delete all stays hidden while anything is selected.
        assertFalse(shown(deleteAll))
        deleteSelected.performClick()
        settle()
        // Only the selected alert goes, from the list and from the database.
        assertEquals(listOf("Cy Ng", "Al Ng"), names(list))
        assertEquals(listOf("Cy", "Al"), names("0"))
        assertTrue(shown(deleteAll))
        assertFalse(shown(deleteSelected))

        // delete all empties the list, and leaves the sent alerts
        deleteAll.performClick()
        settle()
        assertEquals(0, list.childCount)
        assertEquals(listOf<String>(), names("0"))
        // Delete all on this screen removes incoming alerts only.
        assertEquals(listOf("Di"), names("1"))

        // an alert received meanwhile shows when the screen comes back
        store("0", "Ed", "2025-05-01 10:00:00")
        // Pausing and resuming the activity is what makes the list read the database again here.
        main.pause().resume()
        settle()
        assertEquals(listOf("Ed Ng"), names(list))
    }

    @Test
    fun theSentAlertsScreenListsSelectsAndDeletes() {
        // Sent alerts are stored oldest first, and the list still shows the newest first.
        store("1", "Al", "2025-01-01 10:00:00"); store("1", "Bo", "2025-02-01 10:00:00"); store("1", "Cy", "2025-03-01 10:00:00")
        store("0", "Di", "2025-04-01 10:00:00")
        val main = Host.startMain().get()
        val list = open(R.id.nav_alerts_out, main)
        assertEquals(listOf("Cy Ng", "Bo Ng", "Al Ng"), names(list))

        row(list, "Al").performLongClick()
        // A long press on a second row adds it to the selection.
        row(list, "Cy").performLongClick()
        settle()
        // The newest row, position 0, is selected and the middle one, position 1, is not.
        assertEquals(Host.selectedAndNot(main), Host.rebound(main, ViewIds.sent_alerts_recycler, 0, 1))
        assertEquals(main.getString(R.string.del_sel_alerts), main.findViewById<TextView>(ViewIds.snt_fabs_label).text.toString())
        main.findViewById<View>(ViewIds.delete_selected_sent_fab).also { assertTrue(shown(it)) }.performClick()
        settle()
        assertEquals(listOf("Bo Ng"), names(list))
        assertEquals(listOf("Bo"), names("1"))

        main.findViewById<View>(ViewIds.delete_all_sent_fab).also { assertTrue(shown(it)) }.performClick()
        settle()
        assertEquals(0, list.childCount)
        assertEquals(listOf<String>(), names("1"))
        assertEquals(listOf("Di"), names("0"))

        // an alert announced for a sender that has no row still shows
        store("1", "Fa", "2025-06-01 10:00:00")
        // The announced uid matches no stored alert, yet the list reloads from the database and
        // shows the new one.
        main.sendBroadcast(Intent("callforhelp.sentalertsrecycleradapter.additem").putExtra("uid", "uid-nobody"))
        settle()
        assertEquals(listOf("Fa Ng"), names(list))
    }

    @Test
    fun aSelectionTogglesAndWhileOneIsMadeATapSelectsInsteadOfOpening() {
        store("0", "Al", "2025-01-01 10:00:00"); store("0", "Bo", "2025-02-01 10:00:00")
        val main = Host.startMain().get()
        val list = open(R.id.nav_alerts_in, main)
        val deleteAll = main.findViewById<View>(ViewIds.delete_all_recv_fab)

        // a second long press on the same alert ends the selection
        row(list, "Al").performLongClick()
        // Long-pressing the selected row again clears the selection, which brings back delete all
        // and its label.
        row(list, "Al").performLongClick()
        settle()
        assertFalse(row(list, "Al").isSelected)
        assertTrue(shown(deleteAll))
        assertEquals(main.getString(R.string.del_all_recvd_alerts), main.findViewById<TextView>(ViewIds.rcv_fabs_label).text.toString())

        // with a selection made, taps toggle other alerts and open nothing
        row(list, "Al").performLongClick()
        // Once a row is selected, a plain tap toggles another row's selection and opens nothing.
        row(list, "Bo").performClick()
        assertTrue(row(list, "Bo").isSelected)
        row(list, "Bo").performClick()
        assertFalse(row(list, "Bo").isSelected)
        assertNull(shadowOf(main).nextStartedActivity)
        settle()
        // Only the first row is still selected, so only that row is deleted.
        main.findViewById<View>(ViewIds.delete_selected_recv_fab).performClick()
        settle()
        assertEquals(listOf("Bo Ng"), names(list))
        assertEquals(listOf("Bo"), names("0"))
    }

    @Test
    fun withNoAlertsBothListsAreEmptyAndDeleteAllDoesNothing() {
        val main = Host.startMain().get()
        // The same check runs for each screen, through its own drawer item and its own delete all
        // button.
        for ((item, deleteAll) in listOf(R.id.nav_alerts_in to ViewIds.delete_all_recv_fab, R.id.nav_alerts_out to ViewIds.delete_all_sent_fab)) {
            val list = open(item, main)
            main.findViewById<View>(deleteAll).performClick()
            settle()
            assertEquals(0, list.childCount)
            // The screen's fragment is still resumed after delete all on an empty list.
            assertTrue(main.supportFragmentManager.findFragmentById(R.id.content_frame)!!.isResumed)
        }
    }
}
