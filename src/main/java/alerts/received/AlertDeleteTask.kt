/*
 * Deletes one alert row from the local database when run, and does nothing if the fragment has
 * lost its context by then.
 */
package alerts.received

import app.data.entity.Alert
import za.co.zalvito.callforhelpkt.app.CallForHelpApp

class AlertDeleteTask(private val alert: Alert, private val fragment: AlertsOutFragment) : Runnable {

    override fun run() {
        val database = fragment.context?.let { CallForHelpApp.getOrCreateDatabase(it) }
        database?.alertDao()?.deleteAlert(alert)
    }
}
