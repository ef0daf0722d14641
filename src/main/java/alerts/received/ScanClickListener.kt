/*
 * Opens a ShareDialog on the fragment in SCAN_MODE whenever the scan button is clicked.
 */
package alerts.received

import android.view.View
import app.alerts.ShareDialog

internal class ScanClickListener(private val fragment: MyNetworkFragment): View.OnClickListener {

    override fun onClick(v: View?) {

        ShareDialog(fragment).show(ShareDialog.SCAN_MODE)

    }

}
