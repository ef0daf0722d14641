/*
 * Deletes the given alert's database row when run, and does nothing if the fragment has no
 * context.
 */
package alerts.received

import app.data.entity.Alert
import za.co.zalvito.callforhelpkt.app.CallForHelpApp

class DeleteAlertRunnable(val alert: Alert, val fragment: ReceivedAlertsFragment) : Runnable {
    override fun run() {
        fragment.context?.let { CallForHelpApp.getOrCreateDatabase(it)?.alertDao()?.deleteAlert(alert) }
    }
}
