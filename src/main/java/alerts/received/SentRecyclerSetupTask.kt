/*
 * Delayed retry that onResume posts when the context was missing; it builds the sent-alerts list
 * again. If the context is still null, the exception is printed and no further retry is scheduled.
 */
package alerts.received

import android.support.v7.widget.RecyclerView
import app.ui.ids.ViewIds
import com.google.zxing.WriterException

class SentRecyclerSetupTask(private val fragment: AlertsOutFragment) : Runnable {
    override fun run() {
        try {
            val alertRecycler = fragment.view?.findViewById<RecyclerView>(ViewIds.sent_alerts_recycler)
            fragment.setupRecycler(alertRecycler, fragment.context!!)
        } catch (e: WriterException) {
            e.printStackTrace()
        } catch (e: NullPointerException) {
            e.printStackTrace()
        }

    }
}
