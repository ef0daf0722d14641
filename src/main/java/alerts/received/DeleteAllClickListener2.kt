/*
 * Click handler, set by setFabsVisible(true), that deletes every sent alert through
 * deleteAllAlerts.
 */
package alerts.received

import android.view.View

class DeleteAllClickListener2(private val fragment: AlertsOutFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        fragment.deleteAllAlerts()

    }
}
