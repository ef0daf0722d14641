/*
 * A single shared, stateless click handler that closes the dialog whose button was pressed.
 */
package za.co.zalvito.callforhelpkt.activities

import android.content.DialogInterface

internal object DismissClickListener: DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
