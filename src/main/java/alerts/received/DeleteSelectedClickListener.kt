/*
 * On tap, deletes the fragment's held alerts, then sets the delete buttons' visibility to the
 * opposite of selected.
 */
package alerts.received

import android.view.View

class DeleteSelectedClickListener(private val fragment: ReceivedAlertsFragment, val selected: Boolean): View.OnClickListener{
    override fun onClick(view: View?) {
        fragment.deleteAlerts()
        fragment.setFabsVisible(!selected)
    }
}
