/*
 * Sends button clicks to the fragment's triggerPanic, which notifies its PanicListener host.
 */
package alerts.received

import android.view.View

internal class PanicClickListener(private val fragment: PanicButtonFragment): View.OnClickListener {

    override fun onClick(v: View?) {

        fragment.triggerPanic()

    }

}
