/*
 * Forwards a tap to the fragment's resetAlerts, which deletes every incoming alert.
 */
package alerts.received

import android.view.View

class DeleteAllClickListener(private val fragment: ReceivedAlertsFragment) : View.OnClickListener{
    override fun onClick(view: View?) {
        fragment.resetAlerts()
    }
}
