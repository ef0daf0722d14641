/*
 * When a dialog is dismissed while CallForHelpApp.isActive is true, finishes the owning
 * MainActivity 100 ms later through FinishActivityRunnable.
 */
package za.co.zalvito.callforhelpkt.activities

import android.content.DialogInterface
import android.os.Handler
import za.co.zalvito.callforhelpkt.app.CallForHelpApp

internal class DialogDismissListener(val mainActivity: MainActivity) : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface?) {
        if(CallForHelpApp.isActive) {
            Handler().postDelayed(FinishActivityRunnable(this), 100)
        }
    }
}
