/*
 * Click handler that deletes every sent alert through the fragment's deleteAllAlerts.
 */
package alerts.received

import android.view.View

class ClearAllClickListener(private val fragment: AlertsOutFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        fragment.deleteAllAlerts()

    }
}
