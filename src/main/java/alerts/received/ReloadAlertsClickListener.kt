/*
 * Click handler that asks the received-alerts fragment to reset its alerts.
 */
package alerts.received

import android.view.View

class ReloadAlertsClickListener(private val fragment: ReceivedAlertsFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        fragment.resetAlerts()

    }
}
