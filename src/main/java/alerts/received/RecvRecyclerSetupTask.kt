/*
 * Runnable that retries building the received-alerts list for a ReceivedAlertsFragment. A missing
 * context makes context!! throw NullPointerException, which is only printed, so no further retry
 * follows.
 */
package alerts.received

import android.support.v7.widget.RecyclerView
import app.ui.ids.ViewIds
import com.google.zxing.WriterException

class RecvRecyclerSetupTask(private val fragment: ReceivedAlertsFragment) : Runnable {
    override fun run() {
        try {
            val alertsRecycler = fragment.view?.findViewById<RecyclerView>(ViewIds.recv_alerts_recycler)
            ReceivedAlertsFragment.setUpRecyclerFor(fragment, alertsRecycler, fragment.context!!)
        } catch (e: WriterException) {
            e.printStackTrace()
        } catch (e: NullPointerException) {
            e.printStackTrace()
        }

    }
}
