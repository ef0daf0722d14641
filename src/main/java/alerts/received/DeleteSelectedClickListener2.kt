/*
 * On click, removes every listed alert, then calls setFabsVisible with the opposite flag to swap
 * the buttons.
 */
package alerts.received

import android.view.View

class DeleteSelectedClickListener2(private val fragment: AlertsOutFragment, private val selected: Boolean) : View.OnClickListener {
    override fun onClick(v: View) {
        fragment.removeAllAlerts()
        fragment.setFabsVisible(!selected)
    }
}
